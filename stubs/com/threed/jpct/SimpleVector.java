/* Stand-in for the 3D engine's vector (the 3D engine is not on Maven Central): x, y and z. */
package com.threed.jpct;

/**
 * Only the public x, y and z fields exist here, unlike jPCT, whose SimpleVector also has a
 * three-float constructor and vector methods.
 */
public class SimpleVector {
    public float x;
    public float y;
    public float z;
}
