// Stand-in for Sable's MassData (stubs/): a sub-level's mass and local centre of mass, both changeable.
package dev.ryanhcode.sable.api.physics.mass;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassData {
    private double mass;
    private final Vector3d centerOfMass = new Vector3d();

    public double getMass() {
        return mass;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public Vector3dc getCenterOfMass() {
        return centerOfMass;
    }

    public void setCenterOfMass(double x, double y, double z) {
        centerOfMass.set(x, y, z);
    }
}
