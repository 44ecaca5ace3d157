/*
 * Turns either a JSON list of mass/gravity points or a text formula into a number. parseJsonCurve
 * replaces the shared list of points and sorts it by mass, and evaluateCurve reads that list: it
 * holds the end values flat outside the range and interpolates linearly between neighbouring
 * points, so the curve must be parsed before it gives anything but the mass back.
 * evaluateExpression does not use the curve; it runs a one-shot recursive-descent Parser over the
 * formula and a variable map and returns 0.0 for any error.
 */
package com.evmetec.sablegravity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 引力公式解析引擎 — 内置表达式解析器（无外部依赖）
 *
 * 支持：
 *   - 四则运算 (+, -, *, /, ^)
 *   - 括号 ()
 *   - 变量: 由调用方传入的变量表提供
 *   - 数学函数: sqrt, log, log10, abs, sin, cos
 *   - JSON 曲线模式的线性插值
 */
public class GravityFormulaParser {

    // ==== JSON 曲线数据 ====
    private final List<CurvePoint> curvePoints = new ArrayList<>();

    /**
     * 从 JSON 字符串解析曲线数据
     * 格式: [{"mass":100, "gravity":200}, {"mass":1000, "gravity":3000}, ...]
     */
    public void parseJsonCurve(String jsonStr) {
        // Clearing first makes each call replace the earlier curve; array entries that are not
        // objects, or that lack either key, are skipped.
        curvePoints.clear();
        try {
            JsonElement el = JsonParser.parseString(jsonStr);
            if (el.isJsonArray()) {
                for (JsonElement item : el.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        JsonObject obj = item.getAsJsonObject();
                        if (obj.has("mass") && obj.has("gravity")) {
                            double mass = obj.get("mass").getAsDouble();
                            double gravity = obj.get("gravity").getAsDouble();
                            curvePoints.add(new CurvePoint(mass, gravity));
                        }
                    }
                }
            }
            // The sort is what lets evaluateCurve clamp against the first and last points and scan
            // neighbours in order; equal masses are kept.
            curvePoints.sort(Comparator.comparingDouble(p -> p.mass));
        } catch (Exception e) {
            // 解析失败保守处理
            // A failure part-way, such as a non-numeric value, also leaves the curve empty, so no
            // unsorted part of it is used.
            curvePoints.clear();
        }
    }

    /**
     * 根据质量从曲线获取引力值 (线性插值)
     */
    public double evaluateCurve(double mass) {
        // With no curve loaded, the mass itself is returned as the gravity.
        if (curvePoints.isEmpty()) return mass; // 回退
        // Example with points (100,200) and (1000,3000): mass 50 gives 200 here, and mass 5000
        // gives 3000 below.
        if (mass <= curvePoints.get(0).mass) return curvePoints.get(0).gravity;
        if (mass >= curvePoints.get(curvePoints.size() - 1).mass) {
            return curvePoints.get(curvePoints.size() - 1).gravity;
        }
        for (int i = 0; i < curvePoints.size() - 1; i++) {
            CurvePoint a = curvePoints.get(i);
            CurvePoint b = curvePoints.get(i + 1);
            if (mass >= a.mass && mass <= b.mass) {
                // 线性插值
                double t = (mass - a.mass) / (b.mass - a.mass);
                // Example between (100,200) and (1000,3000): mass 550 gives t = 450/900 = 0.5, so
                // 200 + 0.5*2800 = 1600.
                return a.gravity + t * (b.gravity - a.gravity);
            }
        }
        // Reached only when no segment brackets the mass, such as for a NaN mass, which fails
        // every comparison above.
        return mass;
    }

    // ==== 数学表达式解析 ====

    /**
     * 解析并计算数学公式
     * 
     * @param formula 公式字符串，如 "sqrt(M)*G/r^2"
     * @param vars    变量表
     */
    public static double evaluateExpression(String formula, Map<String, Double> vars) {
        try {
            // Any exception, such as an unexpected character, a malformed number or a null map met
            // while reading a variable, becomes 0.0, so an error can't be told apart from a real
            // zero result.
            return new Parser(formula, vars).parse();
        } catch (Exception e) {
            // 公式解析错误返回默认值
            return 0.0;
        }
    }

    // ==== 内置递归下降解析器 ====

    private static class Parser {
        private final String input;
        /**
         * pos starts at -1 so the first nextChar in parse lands on index 0; ch holds the current
         * character, or -1 past the end.
         */
        private int pos = -1;
        private int ch;
        private final Map<String, Double> vars;

        Parser(String input, Map<String, Double> vars) {
            this.input = input;
            this.vars = vars;
        }

        private void nextChar() {
            // -1 matches no character, so every scanning loop stops at the end of input.
            ch = (++pos < input.length()) ? input.charAt(pos) : -1;
        }

        /**
         * Skips only plain spaces before comparing, and advances past the character only on a
         * match.
         */
        private boolean eat(int charToEat) {
            while (ch == ' ') nextChar();
            if (ch == charToEat) {
                nextChar();
                return true;
            }
            return false;
        }

        public double parse() {
            nextChar();
            double x = parseExpression();
            // Stopping before the end means trailing text was not consumed; for example "2 3"
            // stops after 2 and throws.
            if (pos < input.length()) throw new RuntimeException("Unexpected: " + (char) ch);
            return x;
        }

        // Grammar:
        // expression = term | expression `+` term | expression `-` term
        // term       = factor | term `*` factor | term `/` factor
        // factor     = `-` factor | `+` factor | `(` expression `)` | number | functionName `(` expression `)` | variable
        //                | factor `^` factor

        private double parseExpression() {
            // Left-to-right loop, so "8-3-2" evaluates to 3.
            double x = parseTerm();
            for (;;) {
                if      (eat('+')) x += parseTerm();
                else if (eat('-')) x -= parseTerm();
                else return x;
            }
        }

        private double parseTerm() {
            double x = parseFactor();
            for (;;) {
                if      (eat('*')) x *= parseFactor();
                else if (eat('/')) {
                    double d = parseFactor();
                    // A zero divisor sets the running term to 0 instead of infinity or NaN, so
                    // "4/0*5" gives 0.
                    if (d != 0) x /= d;
                    else x = 0;
                }
                else return x;
            }
        }

        private double parseFactor() {
            // Signs recurse before ^ is seen, so "-2^2" gives -4 and "--2" gives 2.
            if (eat('+')) return parseFactor();
            if (eat('-')) return -parseFactor();

            double x;
            // Taken after eat has skipped spaces, so the substring starts at the first digit or
            // letter.
            int startPos = this.pos;

            if (eat('(')) { // parentheses
                x = parseExpression();
                // A missing ')' is tolerated, so "(1+2" gives 3.
                eat(')');
            } else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
                while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                // Digits and dots are read greedily without exponent notation; "1.2.3" fails in
                // parseDouble, and "1e3" leaves "e3" unread and fails in parse.
                x = Double.parseDouble(input.substring(startPos, this.pos));
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') { // functions/variables
                while ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_') {
                    nextChar();
                }
                // Later characters may be digits, which keeps log10 as one name.
                String func = input.substring(startPos, this.pos);
                if (eat('(')) { // function call
                    x = parseExpression();
                    eat(')');
                    // Matched case-insensitively; an unknown function returns its argument
                    // unchanged, so "foo(3)" gives 3.
                    switch (func.toLowerCase()) {
                        case "sqrt":  x = Math.sqrt(x); break;
                        case "log":   x = Math.log(x); break;
                        case "log10": x = Math.log10(x); break;
                        case "abs":   x = Math.abs(x); break;
                        case "sin":   x = Math.sin(x); break;
                        case "cos":   x = Math.cos(x); break;
                        default: break; // ignore unknown function
                    }
                } else { // variable
                    // Tries the exact name, then its lower-case form, then 0.0, so an unknown
                    // variable counts as zero.
                    x = vars.getOrDefault(func, vars.getOrDefault(func.toLowerCase(), 0.0));
                }
            } else {
                // Also reached at end of input, as in "2+".
                throw new RuntimeException("Unexpected character: " + (char) ch);
            }

            // The right side is a full factor, so ^ is right-associative: "2^3^2" is 2^9 = 512,
            // and "2^-1" is 0.5.
            if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation

            return x;
        }
    }

    /**
     * Immutable (mass, gravity) pair, kept sorted by mass in curvePoints.
     */
    public static class CurvePoint {
        public final double mass;
        public final double gravity;

        public CurvePoint(double mass, double gravity) {
            this.mass = mass;
            this.gravity = gravity;
        }
    }
}
