/*
 * Animates and draws a strip of four textured quads that ripples once each time it is triggered.
 * advance picks an offset and a strength for each of six moving edge points from a level value
 * and restarts the clock. update then sets those points' heights by reading a precomputed
 * decaying wave, and render draws the mesh at a position through the layout and Graphics3D that
 * Renderer3D shares. update changes nothing until advance has run, because the clock starts
 * past its cutoff.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;

public final class StageRenderer {
   private Effect3D effect;
   private AffineTrans tempTrans;
   private AffineTrans worldTrans;

   /**
    * Holds one (u, v) pair for each of the 16 vertices; render also passes this array in the other
    * per-vertex slots of renderPrimitives.
    */
   private static final int[] texCoords = new int[] {
      0, 224, 0, 240, 31, 240, 31, 224, 31, 224, 31, 240,
      8, 240, 8, 224, 8, 224, 8, 240, 31, 240, 31, 224,
      31, 224, 31, 240, 0, 240, 0, 224
   };

   private int elapsed;
   private float[] amplitudes;
   private int[] offsets;
   private byte[] waveform;
   /**
    * Sixteen x, y, z triples, four per quad. Each inner corner is stored twice, and update writes
    * the same height to both copies so the quads stay joined; the end corners at x = -104 and 104
    * keep y = 0.
    */
   private int[] vertices;

   public StageRenderer() {
      this.elapsed = 8000;
      this.amplitudes = new float[6];
      this.offsets = new int[6];
      this.waveform = new byte[60];
      this.vertices = new int[]{-104, 0, 20, -104, 0, 0, -51, 0, 0, -51, 0, 20, -51, 0, 20, -51, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 20, 0, 0, 0, 51, 0, 0, 51, 0, 20, 51, 0, 20, 51, 0, 0, 104, 0, 0, 104, 0, 20};

      // flat for the first 20 samples, then a decaying sine wave
      for(int index = 0; index < 60; ++index) {
         if(index < 20) {
            this.waveform[index] = 0;
         } else {
            // The factor is 1 at index 20 and falls to (1/40)^2 at index 59, while the sine starts
            // at 0 and repeats every 14 samples, so the wave begins at zero and fades out.
            float decay = (60 - index) / 40.0F;
            decay *= decay;
            decay *= (float)Math.sin(6.28F * (index - 20) / 14.0F);
            this.waveform[index] = (byte)((int)(127.0F * decay));
         }
      }

      this.effect = new Effect3D(null, 0, true, null);
      this.tempTrans = new AffineTrans();
      this.worldTrans = new AffineTrans();
   }

   /**
    * For example, level 100 falls in the third band, which gives strip 2 offset 20 and amplitude
    * 1.0, so it reaches the start of the wave at step 0, while strip 0 with offset 14 stays flat
    * until step 6.
    */
   public final void advance(boolean forward, float level) {
      if(level < 25.0F) {
         this.offsets[0] = 16;
         this.offsets[1] = 14;
         this.offsets[2] = 12;
         this.offsets[3] = 10;
         this.offsets[4] = 8;
         this.offsets[5] = 6;
         this.amplitudes[0] = 0.7F;
         this.amplitudes[1] = 0.6F;
         this.amplitudes[2] = 0.5F;
         this.amplitudes[3] = 0.4F;
         this.amplitudes[4] = 0.3F;
         this.amplitudes[5] = 0.2F;
      } else if(level < 75.0F) {
         this.offsets[0] = 20;
         this.offsets[1] = 18;
         this.offsets[2] = 16;
         this.offsets[3] = 14;
         this.offsets[4] = 12;
         this.offsets[5] = 10;
         this.amplitudes[0] = 1.0F;
         this.amplitudes[1] = 0.8F;
         this.amplitudes[2] = 0.7F;
         this.amplitudes[3] = 0.6F;
         this.amplitudes[4] = 0.5F;
         this.amplitudes[5] = 0.4F;
      } else if(level < 125.0F) {
         this.offsets[0] = 14;
         this.offsets[1] = 12;
         this.offsets[2] = 20;
         this.offsets[3] = 18;
         this.offsets[4] = 14;
         this.offsets[5] = 12;
         this.amplitudes[0] = 0.7F;
         this.amplitudes[1] = 0.6F;
         this.amplitudes[2] = 1.0F;
         this.amplitudes[3] = 0.8F;
         this.amplitudes[4] = 0.7F;
         this.amplitudes[5] = 0.6F;
      } else if(level < 175.0F) {
         this.offsets[0] = 12;
         this.offsets[1] = 10;
         this.offsets[2] = 16;
         this.offsets[3] = 14;
         this.offsets[4] = 20;
         this.offsets[5] = 18;
         this.amplitudes[0] = 0.5F;
         this.amplitudes[1] = 0.4F;
         this.amplitudes[2] = 0.7F;
         this.amplitudes[3] = 0.6F;
         this.amplitudes[4] = 1.0F;
         this.amplitudes[5] = 0.9F;
      } else {
         this.offsets[0] = 8;
         this.offsets[1] = 6;
         this.offsets[2] = 12;
         this.offsets[3] = 10;
         this.offsets[4] = 16;
         this.offsets[5] = 14;
         this.amplitudes[0] = 0.3F;
         this.amplitudes[1] = 0.2F;
         this.amplitudes[2] = 0.5F;
         this.amplitudes[3] = 0.4F;
         this.amplitudes[4] = 0.7F;
         this.amplitudes[5] = 0.6F;
      }

      // A false forward flips the sign of every amplitude, mirroring the ripple about y = 0.
      if(!forward) {
         for(int index = 0; index < this.amplitudes.length; ++index) {
            this.amplitudes[index] *= -1.0F;
         }
      }

      this.elapsed = 0;
   }

   public final void update(int delta) {
      // Once a call begins with elapsed past 2400, the heights stay as last written. That last
      // write used a step of at least 48, so every strip read index 54 or later, where the samples
      // truncate to a height of 0 and the strip rests flat.
      if(this.elapsed > 2400) {
         return;
      }
      this.elapsed += delta;
      // waveform samples advance at 20 per second
      int step = this.elapsed * 20 / 1000;

      for(int strip = 0; strip < 6; ++strip) {
         int sample;
         if((sample = step + this.offsets[strip]) > this.waveform.length - 1) {
            sample = this.waveform.length - 1;
         }

         // For example, a sample of 100 at amplitude 1.0 gives 1.5 * 100 * 1.0 * 0.1 = 15.
         int height = (int)(1.5F * this.waveform[sample] * this.amplitudes[strip] * 0.1F);
         // y coordinates of the two vertices this strip moves
         int base = ((strip & 0xfffe) * 2 + 3) * 3 + 1;
         int side = (strip & 1) * 3;
         this.vertices[base - side] = height;
         this.vertices[base + 3 + side] = height;
      }
   }

   public final void render(float x, float y, float z) {
      this.tempTrans.setIdentity();
      this.tempTrans.m03 = (int)x;
      this.tempTrans.m13 = (int)y;
      this.tempTrans.m23 = (int)z;
      // The position is applied before the view transform, and the int casts drop any fraction.
      this.worldTrans.mul(Renderer3D.getViewTrans(), this.tempTrans);
      Renderer3D.getLayout().setAffineTrans(this.worldTrans);
      // The count 4 matches the four quads in vertices.
      Renderer3D.getGraphics3D().renderPrimitives(Renderer3D.getTexture(0), 0, 0, Renderer3D.getLayout(), this.effect, 67121160, 4, this.vertices, texCoords, texCoords, texCoords);
   }
}
