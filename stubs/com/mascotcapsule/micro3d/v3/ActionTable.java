/*
 * Plain stand-in for MascotCapsule Micro3D v3's ActionTable, which no registry serves: the project
 * only holds one and hands it to Figure.setPosture.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
}
