/*
 * Wraps a Micro3D Figure with its own accumulated transform in the library's fixed-point form,
 * where 4096 stands for 1.0. translate, rotate, rotateQuaternion and scale each multiply
 * onto transform from the right, so every step acts in the node's current local axes;
 * resetTransform starts over. render composes the view, this transform and a fixed base rotation,
 * and draws through the layout shared via Renderer3D.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Node3D {
   public AffineTrans transform;
   private AffineTrans tempTrans;
   private AffineTrans baseRotation;
   private Figure figure;
   public ActionTable actionTable;
   private Effect3D effect;
   private Vector3D axis = new Vector3D();

   public Node3D(Object figureData) {
      this.tempTrans = new AffineTrans();
      this.transform = new AffineTrans();
      this.transform.setIdentity();
      this.baseRotation = new AffineTrans();
      this.baseRotation.setIdentity();
      // 3072 in the library's 4096-per-turn angle units is three quarters of a turn about x.
      this.baseRotation.rotationX(3072);
      this.figure = (Figure)figureData;
      this.effect = new Effect3D();
   }

   public final void render() {
      // The product is view × transform × baseRotation, so the base rotation reaches the model
      // first.
      this.tempTrans.mul(Renderer3D.getViewTrans(), this.transform);
      this.tempTrans.mul(this.baseRotation);
      FigureLayout layout = Renderer3D.getLayout();
      layout.setAffineTrans(this.tempTrans);
      Renderer3D.getGraphics3D().renderFigure(this.figure, 0, 0, layout, this.effect);
   }

   public final void setAnimationTime(int frame) {
      // Uses action 0 of whatever actionTable holds when called; each frame step adds 1310 to the
      // time passed to setPosture.
      this.figure.setPosture(this.actionTable, 0, frame * 1310);
   }

   public final void resetTransform() {
      this.transform.setIdentity();
   }

   public final void translate(float x, float y, float z) {
      // tempTrans is scratch shared by every transform method and render, and each one overwrites
      // it, so nothing carries over between calls.
      this.tempTrans.setIdentity();
      this.tempTrans.m03 = (int)x;
      this.tempTrans.m13 = (int)y;
      this.tempTrans.m23 = (int)z;
      this.transform.mul(this.tempTrans);
   }

   public final void rotate(float angle, float x, float y, float z) {
      // The axis is scaled to fixed point and normalised, so only its direction matters. angle is
      // multiplied by 4096, so 0.25 gives a quarter turn.
      this.axis.set((int)(x * 4096.0F), (int)(y * 4096.0F), (int)(z * 4096.0F));
      this.axis.unit();
      this.tempTrans.setIdentity();
      this.tempTrans.setRotation(this.axis, (int)(angle * 4096.0F));
      this.transform.mul(this.tempTrans);
   }

   // builds a 4.12 fixed-point rotation matrix from the quaternion (x, y, z, w)
   public final void rotateQuaternion(float x, float y, float z, float w) {
      float x2 = x + x;
      float y2 = y + y;
      float z2 = z + z;
      float wx = x2 * w;
      float wy = y2 * w;
      float wz = z2 * w;
      float xx = x2 * x;
      float xy = y2 * x;
      float xz = z2 * x;
      float yy = y2 * y;
      float yz = z2 * y;
      float zz = z2 * z;
      // A pure rotation needs a unit-length quaternion. For the identity (0, 0, 0, 1) all products
      // are 0 and the diagonal is 4096.
      this.tempTrans.m00 = 4096 - (int)((yy + zz) * 4096.0F);
      this.tempTrans.m01 = (int)((xy - wz) * 4096.0F);
      this.tempTrans.m02 = (int)((xz + wy) * 4096.0F);
      this.tempTrans.m03 = 0;
      this.tempTrans.m10 = (int)((xy + wz) * 4096.0F);
      this.tempTrans.m11 = 4096 - (int)((xx + zz) * 4096.0F);
      this.tempTrans.m12 = (int)((yz - wx) * 4096.0F);
      this.tempTrans.m13 = 0;
      this.tempTrans.m20 = (int)((xz - wy) * 4096.0F);
      this.tempTrans.m21 = (int)((yz + wx) * 4096.0F);
      this.tempTrans.m22 = 4096 - (int)((xx + yy) * 4096.0F);
      this.tempTrans.m23 = 0;
      this.transform.mul(this.tempTrans);
   }

   public final void scale(float x, float y, float z) {
      // Multiplying each column by a factor scales along the local axes and leaves the translation
      // column alone; for example, x = 0.5 gives 2048, turning an m00 of 4096 into 2048.
      int scaleX = (int)(4096.0F * x);
      this.transform.m00 = this.transform.m00 * scaleX >> 12;
      this.transform.m10 = this.transform.m10 * scaleX >> 12;
      this.transform.m20 = this.transform.m20 * scaleX >> 12;
      int scaleY = (int)(4096.0F * y);
      this.transform.m01 = this.transform.m01 * scaleY >> 12;
      this.transform.m11 = this.transform.m11 * scaleY >> 12;
      this.transform.m21 = this.transform.m21 * scaleY >> 12;
      int scaleZ = (int)(4096.0F * z);
      this.transform.m02 = this.transform.m02 * scaleZ >> 12;
      this.transform.m12 = this.transform.m12 * scaleZ >> 12;
      this.transform.m22 = this.transform.m22 * scaleZ >> 12;
   }
}
