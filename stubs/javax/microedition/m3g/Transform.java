/*
 * Plain stand-in for M3G's (JSR 184) Transform, which no registry serves: the project only
 * constructs one.
 */
package javax.microedition.m3g;

public class Transform {
    public Transform() {
    }
}
