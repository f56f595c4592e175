import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

public final class CarView
{

    public final void advance(boolean left, float delta)
    {
        // Deltas are scaled by the same 0.000325 factor used for world x coordinates.
        stage.advance(left, delta * 0.000325F);
    }


    public CarView()
    {
        new CameraController(true);
        targetKeys = new float[] {
            29.4017F, -37.3393F, 12.3138F, 0.816806F, -0.252548F, -0.246764F, 0.45624F, 7.79218F,
            -23.6439F, 2.56111F, 0.964701F, -0.125683F, 0.00166754F, 0.231414F, 0.281476F, 0.00686344F, -0.0325017F,
            1.0F, 0.0F, 0.0F, 0.0F, 12.4405F, 26.6504F, 3.29214F, 0.928562F, 0.0650988F, 0.0658801F, -0.359437F,
            30.2182F, 42.3028F, 19.1572F, 0.785242F, 0.232056F, 0.0565512F, -0.571268F, -29.2427F, -38.438F,
            9.57859F, -0.436289F, -0.0338821F, -0.215881F, -0.872868F, -7.66268F, -22.6392F, 0.0F, -0.22056F,
            0.00372589F, -0.0697456F, -0.972869F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -12.2258F, 29.2245F,
            0.0F, 0.269392F, -0.045069F, 0.158731F, -0.948789F, -30.5346F, 42.3689F, 0.0F, 0.460721F, -0.0585957F,
            0.180301F, -0.867061F, 0.0F, 0.0F, -5.0F, 0.951723F, 0.0929098F, 0.147841F, 0.252456F, 0.0F, 0.0F,
            -5.0F, -0.318265F, 0.00938826F, 0.20543F, -0.925428F, 0.0F, 0.0F, -5.0F, 0.70536F, -0.0298889F,
            0.0502663F, 0.706433F, 0.0F, 0.0F, -1.98282F, 0.548839F, -0.503234F, -0.349575F, 0.56862F, 0.0F, 0.0F,
            1.6846399F, -0.0151057F, -0.707679F, -0.705783F, 0.0288673F, 0.0F, 0.0F, -0.74776983F, 0.554479F,
            0.370938F, 0.502197F, 0.550232F, 0.0F, 0.0F, -5.0F, 0.705521F, -0.0322151F, 0.0479432F, 0.706331F
        };
        mirroredTargetKeys = new float[] {
            29.2427F, 38.438F, 9.57859F, -0.872868F, -0.215881F, 0.0338821F, 0.436289F, 7.66267F,
            22.6392F, 0.0F, -0.972869F, -0.0697456F, -0.00372589F, 0.22056F, 0.0F, 1.90735e-06F, 0.0F, -1.0F, 0.0F,
            0.0F, 0.0F, 12.2258F, -29.2244F, 0.0F, -0.948789F, 0.158731F, 0.045069F, -0.269392F, 30.5347F,
            -42.3689F, 0.0F, -0.867061F, 0.180301F, 0.0585958F, -0.460721F, -29.4017F, 37.3393F, 12.3138F, 0.45624F,
            -0.246764F, 0.252548F, -0.816806F, -7.79219F, 23.6439F, 2.56111F, 0.231414F, 0.00166753F, 0.125683F,
            -0.964701F, -0.281477F, -0.00686078F, -0.0325017F, 1.19209e-07F, 0.0F, 0.0F, -1.0F, -12.4405F,
            -26.6504F, 3.29214F, -0.359436F, 0.0658802F, -0.0650988F, -0.928562F, -30.2182F, -42.3028F, 19.1572F,
            -0.571268F, 0.0565512F, -0.232056F, -0.785242F, 0.0F, 1.90735e-06F, 0.0F, -0.925428F, 0.20543F,
            -0.00938824F, 0.318265F, 0.0F, 1.90735e-06F, 0.0F, 0.252456F, 0.147841F, -0.0929097F, -0.951723F, 0.0F,
            1.90735e-06F, 0.0F, 0.706433F, 0.0502662F, 0.0298889F, -0.70536F, 0.0F, 1.90735e-06F, 3.01718F,
            0.56862F, -0.349575F, 0.503234F, -0.548839F, 0.0F, 1.90735e-06F, 6.68464F, 0.0288673F, -0.705783F,
            0.707679F, 0.0151057F, 0.0F, 1.90735e-06F, 4.25223F, 0.550232F, 0.502197F, -0.370938F, -0.554479F, 0.0F,
            1.90735e-06F, 2.38419e-07F, 0.706331F, 0.0479432F, 0.0322152F, -0.705521F
        };
        // stateMode starts at 5, the idle loop. The viewport uses the screen size.
        stage = new StageRenderer();
        stateMode = 5;
        screenWidth = GameData.getScreenWidth();
        screenHeight = GameData.getScreenHeight();
        Renderer3D.setViewport(0, screenWidth, screenHeight);
        Renderer3D.setFieldOfView(45F);
        Renderer3D.setClearColor(0);
    }

    private void loadFrameNodes()
    {
        int keepParts[] = {
            500, 501, 502, 503, 504, 505, 506, 507, 508, 509, 
            510, 511, 512, 513, 514, 515, 516, 517, 518, 519, 
            520, 521, 522, 523, 524, 525, 526, 527, 528, 529
        };
        int renderIds[] = {
            501, 503, 505, 506, 508, 509, 512, 513, 514, 516, 
            517, 518, 519, 521, 522, 525, 527, 528, 529
        };
        Renderer3D.loadWorld(65549);
        Vector vector = new Vector(10);
        // Three views of ten part ids each. Nodes that are not found are skipped, so a row can be
        // shorter than ten. paint relies on this when it checks indices against the row length.
        for(int i = 0; i < 3; i++)
        {
            vector.removeAllElements();
            for(int j = 0; j < 10; j++)
            {
                int partId = keepParts[i * 10 + j];
                Node3D node;
                if((node = Renderer3D.findNode(partId, 65549, false)) != null)
                {
                    node.resetTransform();
                    node.translate(0.0F, 0.0F, -75F);
                    node.rotate(0.25F, 1.0F, 0.0F, 0.0F);
                    vector.addElement(node);
                }
            }

            frameNodes[i] = new Node3D[vector.size()];
            for(int k = 0; k < vector.size(); k++)
            {
                frameNodes[i][k] = (Node3D)vector.elementAt(k);
            }

        }

    }

    private void bindPartNodes()
    {
        Renderer3D.loadWorld(65550);
        Renderer3D.loadWorld(65551);
        Renderer3D.loadWorld(65552);
        partNodes[2] = Renderer3D.findNode(stageResourceIds[2], 65552, false);
        partNodes[0] = Renderer3D.findNode(stageResourceIds[0], 65550, false);
        partNodes[1] = Renderer3D.findNode(stageResourceIds[1], 65551, false);
        Renderer3D.loadWorld(65553);
        for(int i = 0; i < sideNodes.length; i++)
        {
            sideNodes[i] = Renderer3D.findNode(bodyResourceIds[i], 65553, false);
        }

    }

    public final void loadResources()
    {
        // Loading runs once. bindPartNodes depends on the meshes loaded just before it.
        if(modelsLoaded)
        {
            return;
        }
        loadMeshes();
        bindPartNodes();
        modelsLoaded = true;
    }

    public final void initNodes()
    {
        if(spritesReady)
        {
            return;
        }
        loadFrameNodes();
        int keepParts[] = {
            101, 100, 102, 103, 104, 105, 106, 111
        };
        Renderer3D.loadWorld(65548);
        shadowNode = Renderer3D.findNode(106, 65548, false);
        sparkNode = Renderer3D.findNode(111, 65548, false);
        smokeNode = Renderer3D.findNode(105, 65548, false);
        targetNode = Renderer3D.findNode(101, 65548, false);
        gaugeNode = Renderer3D.findNode(102, 65548, false);
        markerNode = Renderer3D.findNode(103, 65548, false);
        // The gauge is placed at the same point where stage.render draws.
        gaugeNode.resetTransform();
        gaugeNode.translate(97.5F, 137.5F, 0.0F);
        gaugeNode.rotate(0.5F, 0.0F, 0.0F, 1.0F);
        gaugeNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
        hudSprite = new HudSprite(12, 96, 144, 32, 32);
        spritesReady = true;
    }

    public final void invalidateView()
    {
        cachedView = -1;
    }

    /**
     * The input runs 0..8191. Below 6144 the result oscillates 20 → 40 → 20 every 1024 units.
     * Above that it ramps from 40 toward 180: 7168 gives 40 + 1024 * 140 / 2048 = 110.
     */
    private static int showcaseFrame(int i)
    {
        if(i < 6144)
        {
            int j;
            if((j = i & 0x3ff) < 512)
            {
                return 20 + (j * 20) / 512;
            } else
            {
                return 60 - (20 * j) / 512;
            }
        } else
        {
            return 40 + ((i - 6144) * 140) / 2048;
        }
    }

    public final void renderView(Graphics graphics, int i)
    {
        long l = System.currentTimeMillis();
        // Shifting left by 1 and masking to 13 bits gives a 0..1 phase that repeats every 4096 ms.
        float f = (((int)l << 1) & 0x1fff) / 8192F;
        Renderer3D.bindTarget(graphics);
        // The node and pose bindings are rebuilt only when the view index changes. invalidateView
        // sets the cache to -1 to force a rebind.
        if(cachedView != i)
        {
            selectView(i);
            cachedView = i;
        }
        float f1 = 0.08F * (float)Math.sin(f * 6.2832F);
        // The low 13 bits of the clock give a value in 0..8191, so showcaseFrame sees an 8192 ms
        // cycle.
        int k = showcaseFrame((int)l & 0x1fff);
        Renderer3D.lookAt(0.0F, 480F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, 0.0F, 1.0F);
        figureNode.resetTransform();
        figureNode.rotate(0.5F + f1, 0.0F, 0.0F, 1.0F);
        figureNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
        figureNode.translate(0.0F, 0.0F, -16F);
        figureNode.setAnimationTime(k * 50);
        figureNode.render();
        int j = k / 20;
        float f5 = (k % 20) / 20F;
        int i1;
        // Blending reads keys j and j + 1, so j is clamped to two below the key count, with full
        // weight on the last key. For example, with 10 keys and k = 200, j would be 10 and is
        // clamped to 8 with f5 = 1.
        if(j > (i1 = attachedKeys.length / 7) - 2)
        {
            j = i1 - 2;
            f5 = 1.0F;
        }
        interpolatePose(attachedKeys, j, j + 1, f5);
        attachedNode.resetTransform();
        attachedNode.rotate(0.5F + f1, 0.0F, 0.0F, 1.0F);
        attachedNode.translate(posX, posY, posZ);
        attachedNode.rotateQuaternion(rotX, rotY, rotZ, rotW);
        attachedNode.translate(-5F, 0.0F, 0.0F);
        attachedNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
        attachedNode.render();
        Renderer3D.releaseTarget(graphics);
    }

    private void selectView(int i)
    {
        // An out-of-range view falls back to 0. sideNodes has six entries, matching
        // frameIndices, so i also indexes sideNodes safely.
        if(i >= frameIndices.length)
        {
            i = 0;
        }
        int j = frameIndices[i];
        figureNode = partNodes[j];
        attachedKeys = poseKeys[j];
        attachedNode = sideNodes[i];
    }

    public final void setView(int i, int j)
    {
        // Views 0 and 1 swap, and 2 stays as it is. viewIndex picks a row of frameNodes and
        // stagePartIndices, so it must be 0, 1 or 2.
        if(i != 2)
        {
            i = 1 - i;
        }
        viewIndex = i;
        drawAllFrameParts = false;
        updateCamera(0.0F);
        computeTarget();
        resetState();
        camera.reset();
        pitchAngle = 0.0F;
        rollAngle = 0.0F;
        effectTimer = 0.0F;
        selectView(j);
    }

    /**
     * Moves f toward f2 by at most step f1 and snaps to f2 once within the step. Starting at 0
     * with step 2 toward 5, the value goes 2, 4, 5.
     */
    public static float approach(float f, float f1, float f2)
    {
        float f3;
        if(Math.abs(f3 = f - f2) < f1)
        {
            return f2;
        } else
        {
            return f + (f3 > 0.0F ? -f1 : f1);
        }
    }

    private static float lerp(float f, float f1, float f2)
    {
        return f * (1.0F - f2) + f1 * f2;
    }

    /**
     * This maps i over 0..j to an S-curve from 0 to 1, clamped outside that range: the midpoint
     * gives 0.5. With t = 2i/j - 1, the result is (t - t³/3 + 2/3) * 0.75. j must be at least 2,
     * or j >> 1 is zero and the division yields NaN or infinity.
     */
    private static float easeInOut(int i, int j)
    {
        float f;
        if((f = (float)(i - (j >> 1)) / (j >> 1)) < -1F)
        {
            f = -1F;
        }
        if(f > 1.0F)
        {
            f = 1.0F;
        }
        return ((f -= (f * f * f) / 3F) + 0.6666667F) * 0.75F;
    }

    private void updateCamera(float f)
    {
        eyeX = lerp(-220F, 180F, f);
        eyeY = 450F;
        eyeZ = 165F;
        float f1 = lerp(-1.571F, -1.721F, f);
        eyeDirX = (float)Math.cos(f1) * 0.917F;
        eyeDirY = (float)Math.sin(f1) * 0.917F;
        eyeDirZ = -0.4F;
    }

    private void updateCameraTarget()
    {
        if(DCTable3D.viewMode != 1)
        {
            eyeX = 45F + (0.000325F * DCTable3D.car.x) * 0.4F;
            eyeY = 472.5F + (0.00025F * DCTable3D.car.y) * 0.1F + 20F;
            eyeZ = 165F;
            eyeDirX = 0.0F;
            eyeDirY = -0.917F;
            eyeDirZ = -0.4F;
            drawAllFrameParts = true;
        } else
        {
            // The offset of 1500 keeps the curve's input positive. The ease output runs from 0 to
            // 1, and since it is inverted here the camera sweeps from the far end back toward the
            // start.
            float f = easeInOut(1500 + DCTable3D.counters[26], 1500 + targetOffset);
            updateCamera(1.0F - f);
            drawAllFrameParts = false;
        }
        // The direction is normalized before computeTarget reads eyeDirX. For the fixed view
        // (0, -0.917, -0.4), the length is about 1.0, so the scale is close to 1.
        float f1 = inverseLength3(eyeDirX, eyeDirY, eyeDirZ);
        eyeDirX *= f1;
        eyeDirY *= f1;
        eyeDirZ *= f1;
        computeTarget();
    }

    private void computeTarget()
    {
        // Both divisions use the viewport width and height set in the constructor. A zero size
        // would give infinity, and the int cast would then saturate.
        float f = (-60F * (eyeX - 75F) + -40000F * eyeDirX) / screenWidth;
        float f1 = (16F * (eyeY - 525F)) / screenHeight;
        targetX = (int)f;
        targetY = (int)f1;
    }

    public final void tick(int i)
    {
        camera.update(DCTable3D.target, i);
        selectState();
        updateMotion(i);
        updateAngles(i);
        updateCameraTarget();
        decayEffect(i);
        stage.update(i);
    }

    private void updateAngles(int i)
    {
        PlayerCar car = DCTable3D.car;
        PositionedObject actor = DCTable3D.actor;
        PositionedObject target = DCTable3D.target;
        float f3;
        float f4;
        float f2;
        // World coordinates are scaled by 0.000325 on x and 0.00025 on y throughout this class.
        // Mixing the two scales up would skew every position.
        if(car.attached)
        {
            f3 = target.x * 0.000325F - (actor.x * 0.000325F + offsetX);
            f4 = target.y * 0.00025F - (actor.y * 0.00025F + offsetY);
            f2 = 0.0F;
        } else
        {
            f3 = car.x * 0.000325F - (actor.x * 0.000325F + offsetX);
            f4 = car.y * 0.00025F - (actor.y * 0.00025F + offsetY);
            f2 = 10F;
        }
        float f1 = 0.0F;
        float angle = 30F;
        // The angle is only computed when the target is not far behind (dy > -30). dy is floored
        // at 10 so the ratio stays bounded.
        if(f4 > -30F)
        {
            if(f4 < 10F)
            {
                f4 = 10F;
            }
            if(f4 > Math.abs(f3))
            {
                // arctangent series approximation, converted to degrees
                float f = f3 / f4;
                float cube = f * f * f;
                float fifth = cube * f * f;
                float series = f - cube * 0.333F + fifth * 0.2F;
                if((f1 = (-series * 360F) / 6.28F) > angle)
                {
                    f1 = angle;
                }
                if(f1 < -angle)
                {
                    f1 = -angle;
                }
            } else
            {
                f1 = -angle;
                if(f3 < 0.0F)
                {
                    f1 *= -1F;
                }
            }
        }
        // The pitch changes by at most i/8 degrees per tick and the roll by at most i/30, so a 40
        // ms tick allows 5 degrees of pitch.
        pitchAngle = approach(pitchAngle, i / 8F, f1);
        rollAngle = approach(rollAngle, i / 30F, f2);
    }

    private void drawCar()
    {
        figureNode.resetTransform();
        figureNode.translate(0.0F, -16F, 0.0F);
        figureNode.translate(DCTable3D.actor.x * 0.000325F + offsetX, DCTable3D.actor.y * 0.00025F + offsetY, offsetZ - 23F);
        figureNode.rotate(0.5F, 0.0F, 0.0F, 1.0F);
        figureNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
        figureNode.setAnimationTime(progress * 50);
        figureNode.render();
        attachedNode.resetTransform();
        attachedNode.translate(DCTable3D.actor.x * 0.000325F + offsetX, DCTable3D.actor.y * 0.00025F + offsetY, offsetZ - 23F);
        attachedNode.rotate(0.5F, 0.0F, 0.0F, 1.0F);
        // progress is clamped to 0..559 by updateMotion. It selects key progress/20 and the blend
        // weight within it: 250 gives key 12 at a weight of 0.5.
        int i = progress / 20;
        float f = (progress % 20) / 20F;
        int j;
        if(i > (j = attachedKeys.length / 7) - 2)
        {
            i = j - 2;
            f = 1.0F;
        }
        interpolatePose(attachedKeys, i, i + 1, f);
        attachedNode.translate(posX, posY, posZ);
        // States 6 and 7 use the keyed rotation from the pose data directly. All other states
        // build the rotation from pitch and roll and then apply a fixed base orientation.
        if(stateMode == 7 | stateMode == 6)
        {
            attachedNode.rotateQuaternion(rotX, rotY, rotZ, rotW);
        } else
        {
            float f1 = pitchAngle / 360F;
            float f2 = rollAngle / 360F;
            if(Math.abs(f1) < 0.0001F)
            {
                f1 = 0.0F;
            }
            attachedNode.rotate(f1, 0.0F, 0.0F, 1.0F);
            if(Math.abs(f2) < 0.0001F)
            {
                f2 = 0.0F;
            }
            attachedNode.rotate(f2, 1.0F, 0.0F, 0.0F);
            attachedNode.rotateQuaternion(0.5F, -0.5F, 0.5F, 0.5F);
        }
        attachedNode.translate(-5F, 0.0F, 0.0F);
        attachedNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
        attachedNode.render();
    }

    private void drawTarget(CameraController camera, PositionedObject target)
    {
        float af[] = camera.mirrored ? mirroredTargetKeys : targetKeys;
        int i;
        int j;
        float f1;
        if(camera.mode == 1)
        {
            float f2 = camera.balance;
            // balance in -1..1 maps to 0..1 and then to 0..4. j is capped at 3 so that j + 1 stays
            // within the four keys. The alternate pose adds 5 to reach the second set of keys.
            if((f2 = 0.5F * (f2 + 1.0F)) > 1.0F)
            {
                f2 = 1.0F;
            }
            if(f2 < 0.0F)
            {
                f2 = 0.0F;
            }
            float f3 = 4.0F * f2;
            if((j = (int)f3) > 3)
            {
                j = 3;
            }
            f1 = f3 - j;
            i = j + (target.altPose ? 5 : 0);
            j = i + 1;
        } else
        if(camera.mode == 0)
        {
            // Phase 0..3 walks the keys in the order 2 → 10 → 11 → 7, one unit of phase per
            // segment.
            if(camera.phase < 1.0F)
            {
                i = 2;
                j = 10;
                f1 = camera.phase;
            } else
            if(camera.phase < 2.0F)
            {
                i = 10;
                j = 11;
                f1 = camera.phase - 1.0F;
            } else
            {
                i = 11;
                j = 7;
                f1 = camera.phase - 2.0F;
            }
        } else
        {
            if((f1 = camera.progress) > 1.0F)
            {
                f1 = 1.0F;
            }
            if(f1 < 0.0F)
            {
                f1 = 0.0F;
            }
            // progress in 0..1 spans frameCount keys. i is capped at frameCount - 2 so that the
            // key after it exists, and keys are offset by firstFrame.
            f1 *= camera.frameCount - 1;
            if((int)f1 > camera.frameCount - 2)
            {
                i = camera.frameCount - 2;
            } else
            {
                i = (int)f1;
            }
            f1 -= i;
            i += camera.firstFrame;
            j = i + 1;
        }
        interpolatePose(af, i, j, f1);
        targetNode.resetTransform();
        float f6 = target.x * 0.000325F;
        float f7 = target.y * 0.00025F + (camera.mirrored ? -20 : 20);
        float f8 = 20F;
        if(!camera.mirrored)
        {
            clipPosition[0] = f6;
            clipPosition[1] = f7;
            clipPosition[2] = f8;
            clipPosition[3] = 1.0F;
            Renderer3D.project(clipPosition);
            float f4;
            // A w at or below 0.01 means the point is behind the eye or on the eye plane. screenX
            // and screenY then keep their previous values.
            if((f4 = clipPosition[3]) > 0.01F)
            {
                // The shift binds after the addition, so the result is (ndc * size + size) / 2. An
                // ndc of 0 lands at the screen centre and 1 at the right edge. Y is negated
                // because screen rows grow downward.
                screenX = (int)(screenWidth * clipPosition[0] / f4) + screenWidth >> 1;
                screenY = (int)(-1F * screenHeight * clipPosition[1] / f4) + screenHeight >> 1;
            }
        }
        targetNode.translate(f6, f7, f8);
        targetNode.translate(posX, posY, posZ);
        targetNode.rotateQuaternion(rotX, rotY, rotZ, rotW);
        targetNode.rotate(0.25F, 0.0F, 1.0F, 0.0F);
        targetNode.rotate(-0.25F, 1.0F, 0.0F, 0.0F);
        if(camera.mirrored)
        {
            targetNode.scale(1.2F, 1.2F, 1.2F);
        }
        targetNode.render();
    }

    private static boolean isInPlayArea(float f, float f1)
    {
        // The limits 195 by 275 are in scaled world units.
        if(f > 0.0F && f1 > 0.0F && f < 195F && f1 < 275F)
        {
            return true;
        }
        return false;
    }

    public final void triggerEffect(int i, int j)
    {
        effectTimer = 300F;
        effectX = i * 0.000325F;
        effectY = j * 0.00025F;
        effectZ = 20F;
    }

    private void decayEffect(int i)
    {
        if(effectTimer >= 0.0F)
        {
            effectTimer -= i;
        }
    }

    private void drawEffect()
    {
        if(effectTimer > 0.0F)
        {
            // The effect scale grows linearly from 0.5 to 2.0 over its 300 ms lifetime.
            float f = 0.5F + ((300F - effectTimer) / 300F) * 1.5F;
            if(sparkNode == null)
            {
                return;
            }
            sparkNode.resetTransform();
            sparkNode.translate(effectX, effectY, effectZ);
            sparkNode.scale(f, f, f);
            sparkNode.rotate(-0.25F, 1.0F, 0.0F, 0.0F);
            sparkNode.render();
        }
    }

    private void drawExhaust()
    {
        float f1 = DCTable3D.smokeX * 0.000325F;
        float f2 = 30F;
        if(smokeNode == null)
        {
            return;
        }
        // The low 10 bits of the clock give one full rotation per 1024 ms. The second node spins
        // the opposite way.
        float f4 = (System.currentTimeMillis() & 1023L) / 1024F;
        smokeNode.resetTransform();
        smokeNode.translate(f1, f2, 2.0F);
        smokeNode.rotate(f4, 0.0F, 0.0F, 1.0F);
        smokeNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
        smokeNode.render();
        if(shadowNode == null)
        {
            return;
        }
        if(DCTable3D.car.trailCount != 0 || DCTable3D.car.trailTime > 0)
        {
            shadowNode.resetTransform();
            shadowNode.translate(f1, f2, 2.0F);
            shadowNode.rotate(-f4, 0.0F, 0.0F, 1.0F);
            shadowNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
            shadowNode.render();
        }
    }

    public final void paint(Graphics graphics)
    {
        Renderer3D.bindTarget(graphics);
        try
        {
            Renderer3D.lookAt(eyeX, eyeY, eyeZ, eyeDirX, eyeDirY, eyeDirZ, 0.0F, 0.0F, 1.0F);

            drawCar();


            // When drawAllFrameParts is true, only the listed part indices are drawn. Indices at
            // or past the loaded node count are skipped, because findNode can return null and
            // those nodes are left out of the array.
            if(drawAllFrameParts)
            {
                Node3D nodes3d[] = frameNodes[viewIndex];
                int visible[] = stagePartIndices[viewIndex];
                for(int i = 0; i < visible.length; i++)
                {
                    int partIdx;
                    if((partIdx = visible[i]) < nodes3d.length)
                    {
                        nodes3d[partIdx].render();
                    }
                }

            } else
            {
                Node3D nodes3d[] = frameNodes[viewIndex];
                for(int j = 0; j < nodes3d.length; j++)
                {
                    nodes3d[j].render();
                }

            }
            gaugeNode.render();
            PlayerCar car;
            // Buffered geometry is flushed before the stage draws only while the car is at or
            // above z = 0.
            if((car = DCTable3D.car).z >= 0)
            {
                Renderer3D.flush();
            }
            stage.render(97.5F, 137.5F, 0.0F);
            float f = car.z * 0.00025F;
            float f1 = car.x * 0.000325F + (f * -0.3F);
            float f2 = car.y * 0.00025F + (f * -0.3F);
            // The marker drops to the floor plane at -77 when the car is well below the floor or
            // its shadow point falls outside the play area.
            if(!(f >= -0.1F && isInPlayArea(f1, f2)))
            {
                float f3 = car.x * 0.000325F + (f - -80F) * -0.3F;
                float f4 = car.y * 0.00025F + (f - -80F) * -0.3F;
                markerNode.resetTransform();
                markerNode.translate(f3, f4, -77F);
                markerNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
                markerNode.render();
            } else
            {
                markerNode.resetTransform();
                markerNode.translate(f1, f2, 3F);
                markerNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
                markerNode.render();
            }
            if(car.markX != 0 && car.z >= 0)
            {
                float f5 = car.markX * 0.000325F;
                float f6 = car.markY * 0.00025F;
                markerNode.resetTransform();
                markerNode.translate(f5, f6, 3F);
                markerNode.rotate(0.25F, 1.0F, 0.0F, 0.0F);
                markerNode.render();
            }
            hudSprite.resetTransform();
            hudSprite.translate(DCTable3D.car.x * 0.000325F, DCTable3D.car.y * 0.00025F + 4F, DCTable3D.car.z * 0.00025F + 4F);
            hudSprite.render();
            if(DCTable3D.isSmokeVisible())
            {
                drawExhaust();
            }
            drawEffect();
            Renderer3D.flush();
            drawTarget(camera, DCTable3D.target);
        }
        finally
        {
            // The target is released in finally so the Graphics is unbound even when drawing
            // throws.
            Renderer3D.releaseTarget(graphics);
        }
    }

    private void resetState()
    {
        stateMode = 5;
        stateTicks = 0;
        stateFinished = true;
        stateDuration = 1000;
        progress = 240;
        reverseDirection = true;
        offsetX = 10F;
        offsetY = -40F;
        offsetZ = 0.0F;
        swayX = 0.0F;
        swayZ = 0.0F;
        cycleTicks = 0;
    }

    private void selectState()
    {
        PositionedObject actor;
        PlayerCar car;
        // A flip of the actor's direction starts the 350 ms turn state 3 before any other state is
        // considered.
        if(reverseDirection == (actor = DCTable3D.actor).flipped)
        {
            setState(3, 350);
            return;
        }
        if(actor.moving)
        {
            int j;
            if((car = DCTable3D.car).launched && !car.grounded)
            {
                // While the car is airborne, the duration comes from the actor's speed; otherwise
                // it is twice the power. Either way it is clamped to 600..2300 ms, and the state
                // is chosen by its band: above 1400, below 900, or in between.
                j = 500 + (4 * (actor.speed - 500)) / 3;
            } else
            {
                j = car.power * 2;
            }
            if(j < 600)
            {
                j = 600;
            }
            if(j > 2300)
            {
                j = 2300;
            }
            if(j > 1400)
            {
                setState(2, j);
                return;
            }
            if(j < 900)
            {
                setState(0, j);
                return;
            } else
            {
                setState(1, j);
                return;
            }
        }
        if(DCTable3D.counters[18] > 0)
        {
            setState(DCTable3D.flags[1] ? 7 : 6, 2000);
            return;
        }
        if((car = DCTable3D.car).steady)
        {
            setState(4, 1000);
            return;
        } else
        {
            setState(5, 1000);
            return;
        }
    }

    private void setState(int i, int j)
    {
        // A new state is accepted only once the current one reports finished. Re-requesting the
        // same state is ignored unless the direction flipped.
        if(i == stateMode && reverseDirection != DCTable3D.actor.flipped)
        {
            return;
        }
        if(!stateFinished)
        {
            return;
        }
        switch(i)
        {
        case 0:
        case 1:
        case 2:
            stateMode = i;
            stateDuration = j;
            stateFinished = false;
            break;

        case 3:
            reverseDirection = !DCTable3D.actor.flipped;
            stateMode = i;
            stateDuration = j;
            stateFinished = false;
            break;

        case 6:
        case 7:
            stateMode = i;
            stateDuration = j;
            stateFinished = false;
            // fall through

        default:
            stateMode = i;
            stateDuration = j;
            break;
        }
        stateTicks = 0;
    }

    /**
     * Normalized time 0..1000 is remapped piecewise: 0..400 → 0..300, 400..700 → 300..850,
     * 700..1000 → 850..1000. For example, 550 → 575.
     */
    private static int mapTimeToPhase(int i)
    {
        if(i > 700)
        {
            return 850 + ((i - 700) * 150) / 300;
        }
        if(i > 400)
        {
            return 300 + ((i - 400) * 550) / 300;
        } else
        {
            return (i * 300) / 400;
        }
    }

    private int frameCurveA()
    {
        // stateDuration must be nonzero. Once stateTicks passes the duration, the phase exceeds
        // 1000 and -1 is returned, which updateMotion treats as finished.
        int i = (stateTicks * 1000) / stateDuration;
        int j;
        if((j = mapTimeToPhase(i)) <= 150)
        {
            return 40 + (j * 20) / 150;
        }
        if(j <= 300)
        {
            return 100 - ((j - 150) * 20) / 150;
        }
        if(j <= 700)
        {
            return 80 + ((j - 300) * 60) / 400;
        }
        if(j <= 850)
        {
            return 140 - ((j - 700) * 20) / 150;
        }
        if(j <= 1000)
        {
            return 160 + ((j - 850) * 20) / 150;
        } else
        {
            return -1;
        }
    }

    private int frameCurveB()
    {
        int i;
        if((i = mapTimeToPhase((stateTicks * 1000) / stateDuration)) <= 150)
        {
            return 40 + (i * 20) / 150;
        }
        if(i <= 300)
        {
            return 100 - ((i - 150) * 10) / 150;
        }
        if(i <= 700)
        {
            return 90 + ((i - 300) * 40) / 400;
        }
        if(i <= 850)
        {
            return 130 - ((i - 700) * 10) / 150;
        }
        if(i <= 1000)
        {
            return 160 + ((i - 850) * 20) / 150;
        } else
        {
            return -1;
        }
    }

    private int frameCurveC()
    {
        int i;
        if((i = mapTimeToPhase((stateTicks * 1000) / stateDuration)) <= 300)
        {
            return 40 + (i * 20) / 300;
        }
        if(i <= 700)
        {
            return 100 + ((i - 300) * 20) / 400;
        }
        if(i <= 1000)
        {
            return 160 + ((i - 700) * 20) / 300;
        } else
        {
            return -1;
        }
    }

    private void updateMotion(int i)
    {
        stateTicks += i;
        cycleTicks += i;
        float f = 0.0F;
        float f1 = 0.0F;
        // The sway cycle is 800 ms: the first 400 ms sway one way and the rest the other.
        if(cycleTicks > 800)
        {
            cycleTicks = 0;
        }
        boolean flag = cycleTicks > 400;
        int j = 40;
        offsetX = reverseDirection ? 10F : -70F;
        switch(stateMode)
        {
        case 2:
            j = frameCurveA();
            break;

        case 1:
            j = frameCurveB();
            break;

        case 0:
            j = frameCurveC();
            break;

        case 3:
            int k;
            // The turn runs in 21 steps over stateDuration. Once the steps exceed 20, the turn is
            // marked finished. offsetX then blends between 10 and -70 according to which way the
            // actor faces.
            if((k = (stateTicks * 20) / stateDuration) > 20)
            {
                k = 20;
                stateFinished = true;
            }
            if(reverseDirection)
            {
                k = 20 - k;
            }
            float f2 = 0.05F * k;
            offsetX = (1.0F - f2) * 10F + f2 * -70F;
            j = 380 + k;
            break;

        case 5:
            if(stateTicks > 1000)
            {
                stateTicks = 0;
            }
            if(flag)
            {
                f = 10F;
                f1 = 7F;
            } else
            {
                f = -10F;
                f1 = -7F;
            }
            k = stateTicks;
            if(k > 500)
            {
                k = 1000 - k;
            }
            // k runs 0 → 500 → 0 across the 1000 ms loop, so j breathes between 40 and 20.
            j = 40 - (2 * k) / 50;
            break;

        case 6:
            j = 420 + (stateTicks * 80) / stateDuration;
            if(j > 500)
            {
                k = stateTicks & 0x3ff;
                if(k > 500)
                {
                    k = 1000 - k;
                }
                if(k < 0)
                {
                    k = 0;
                }
                j = 40 - (2 * k) / 50;
            }
            break;

        case 7:
            j = 500 + (stateTicks * 60) / stateDuration;
            if(j > 560)
            {
                k = stateTicks & 0x3ff;
                if(k > 500)
                {
                    k = 1000 - k;
                }
                if(k < 0)
                {
                    k = 0;
                }
                j = 40 - (2 * k) / 50;
            }
            break;

        case 4:
            if(stateTicks > 1000)
            {
                stateTicks = 0;
            }
            k = stateTicks;
            if(k > 500)
            {
                k = 1000 - k;
            }
            j = 40 - (2 * k) / 50;
            break;

        default:
            break;
        }
        swayX = approach(swayX, (20 * i) / 1000F, f);
        swayZ = approach(swayZ, (20 * i) / 1000F, f1);
        offsetX = offsetX + swayX;
        offsetZ = swayZ;
        if(j < 0)
        {
            j = 40;
            stateFinished = true;
        }
        // Facing reverse adds 200 to select the mirrored range of animation keys, except in the
        // turn and special states, which already carry their own key range.
        if(reverseDirection)
        {
            if(stateMode != 3 && stateMode != 6 && stateMode != 7)
            {
                j += 200;
            }
        }
        // progress is capped at 559 so that progress/20 stays within 28 keys.
        if(j >= 560)
        {
            j = 559;
        }
        progress = j;
    }

    private static float inverseLength3(float f, float f1, float f2)
    {
        if(Math.abs(f) < 0.0001F)
        {
            f = 0.0F;
        }
        if(Math.abs(f1) < 0.0001F)
        {
            f1 = 0.0F;
        }
        if(Math.abs(f2) < 0.0001F)
        {
            f2 = 0.0F;
        }
        // The components are snapped to zero first, so a vector whose components are all below
        // 0.0001 returns Infinity rather than a tiny finite scale.
        return 1.0F / (float)Math.sqrt(f * f + f1 * f1 + f2 * f2);
    }

    private static float inverseLength4(float f, float f1, float f2, float f3)
    {
        if(Math.abs(f) < 0.0001F)
        {
            f = 0.0F;
        }
        if(Math.abs(f1) < 0.0001F)
        {
            f1 = 0.0F;
        }
        if(Math.abs(f2) < 0.0001F)
        {
            f2 = 0.0F;
        }
        if(Math.abs(f3) < 0.0001F)
        {
            f3 = 0.0F;
        }
        return 1.0F / (float)Math.sqrt(f * f + f1 * f1 + f2 * f2 + f3 * f3);
    }

    // Blends two 7-float keys: position linearly, rotation as a normalized quaternion.
    private void interpolatePose(float af[], int i, int j, float f)
    {
        float f1 = 1.0F - f;
        int k = i * 7;
        int l = j * 7;
        posX = f1 * af[0 + k] + f * af[0 + l];
        posY = f1 * af[1 + k] + f * af[1 + l];
        posZ = f1 * af[2 + k] + f * af[2 + l];
        float f2 = af[3 + k];
        float f3 = af[4 + k];
        float f4 = af[5 + k];
        float f5 = af[6 + k];
        float f6 = af[3 + l];
        float f7 = af[4 + l];
        float f8 = af[5 + l];
        float f9 = af[6 + l];
        float f10;
        // A negative dot product means the two rotations lie in opposite hemispheres. Negating the
        // blend weight for the second key makes the blend take the shorter path. f1 keeps its
        // original value, so the weights no longer sum to one, and the renormalization below
        // corrects for that.
        if((f10 = f3 * f7 + f4 * f8 + f5 * f9 + f2 * f6) < 0.0F)
        {
            f = -f;
        }
        rotW = f1 * f2 + f * f6;
        rotX = f1 * f3 + f * f7;
        rotY = f1 * f4 + f * f8;
        rotZ = f1 * f5 + f * f9;
        // The linear blend of two unit quaternions is shorter than unit length. For example,
        // halfway between orthogonal keys the length is about 0.707, so it is rescaled to unit
        // length.
        float f11 = inverseLength4(rotW, rotX, rotY, rotZ);
        rotW *= f11;
        rotX *= f11;
        rotY *= f11;
        rotZ *= f11;
    }

    private static void translatePoseKeys(float af[], float f, float f1, float f2)
    {
        int i = af.length / 7;
        for(int j = 0; j < i; j++)
        {
            // The mesh offset is subtracted from positions only. Rotation components are left as
            // they are except for the snap to zero.
            af[0 + j * 7] -= f;
            af[1 + j * 7] -= f1;
            af[2 + j * 7] -= f2;
            for(int k = 0; k < 4; k++)
            {
                float f3;
                if(Math.abs(f3 = af[3 + j * 7 + k]) < 0.001F)
                {
                    f3 = 0.0F;
                }
                af[3 + j * 7 + k] = f3;
            }

        }

    }

    private void loadMeshes()
    {
        poseKeys[0] = loadPoseKeys(65608);
        poseKeys[1] = loadPoseKeys(65609);
        translatePoseKeys(poseKeys[0], meshOffsets[0][0], meshOffsets[0][1], meshOffsets[0][2]);
        translatePoseKeys(poseKeys[1], meshOffsets[1][0], meshOffsets[1][1], meshOffsets[1][2]);
        // The offset here is zero, so these two calls only snap rotation components below 0.001 to
        // exactly zero.
        translatePoseKeys(targetKeys, 0.0F, 0.0F, 0.0F);
        translatePoseKeys(mirroredTargetKeys, 0.0F, 0.0F, 0.0F);
        // Slot 2 shares slot 1's array rather than getting a copy. The translation above was
        // applied once to that array, so slot 2 is not offset twice.
        poseKeys[2] = poseKeys[1];
    }

    private static short readShort(DataInputStream in) throws IOException
    {
        short value = 0;
        // This reads two bytes little-endian: the low byte first, then the high byte shifted by 8.
        // Bytes 0x34, 0x12 give 0x1234. DataInputStream.readShort would read them big-endian
        // instead.
        for(int j = 0; j < 16; j += 8)
        {
            value |= (in.readByte() & 0xff) << j;
        }

        return value;
    }

    // Each key holds three position shorts followed by four rotation shorts.
    private static float[] loadPoseKeys(int i)
    {
        float af[] = null;
        try
        {
            DataInputStream in;
            short count;
            // The first short is the key count, and the array holds count * 7 floats. A negative
            // count makes the allocation throw, and the method then returns null.
            af = new float[(count = readShort(in = GameData.openResource(i))) * 7];
            for(int j = 0; j < count; j++)
            {
                for(int k = 0; k < 3; k++)
                {
                    af[k + j * 7] = readShort(in) / 16F;
                }

                for(int l = 3; l < 7; l++)
                {
                    af[l + j * 7] = readShort(in) / 32000F;
                }

            }

            in.close();
        }
        catch(Throwable throwable) { }
        return af;
    }

    private static final int stagePartIndices[][];
    private static final int bodyResourceIds[] = {
        404, 401, 405, 402, 406, 403
    };
    private static final int frameIndices[] = {
        0, 1, 0, 2, 0, 1
    };
    private static final int bodyResourceCount = bodyResourceIds.length;
    private static final int stageResourceIds[] = {
        400, 410, 411
    };
    private static final int resourceIdCount = stageResourceIds.length;
    private Node3D partNodes[] = new Node3D[resourceIdCount];
    private Node3D sideNodes[] = new Node3D[bodyResourceCount];
    private float meshOffsets[][] = {
        {
            -0.0014782F, -16.408F, 0.040458F
        }, {
            -0.0014782F, -16.408F, 0.040458F
        }
    };
    private float poseKeys[][] = new float[resourceIdCount][];
    private Node3D shadowNode;
    private Node3D sparkNode;
    private Node3D smokeNode;
    private Node3D targetNode;
    private Node3D gaugeNode;
    private Node3D markerNode;
    private StageRenderer stage;
    private HudSprite hudSprite;
    private Node3D figureNode;
    private float attachedKeys[];
    private Node3D attachedNode;
    private CameraController camera = new CameraController(false);
    private float mirroredTargetKeys[];
    private float targetKeys[];
    private float pitchAngle;
    private float rollAngle;
    private Node3D[][] frameNodes = new Node3D[3][];
    private int viewIndex = 0;
    private boolean drawAllFrameParts;
    private boolean modelsLoaded = false;
    private boolean spritesReady = false;
    private int screenWidth;
    private int screenHeight;
    private float effectTimer;
    private float effectX;
    private float effectY;
    private float effectZ;
    private float eyeX;
    private float eyeY;
    private float eyeZ;
    private float eyeDirX;
    private float eyeDirY;
    private float eyeDirZ;
    public int targetX;
    public int targetY;
    public int targetOffset;
    private int cachedView;
    private int stateMode;
    private int stateTicks;
    private int stateDuration;
    private boolean stateFinished;
    private int progress;
    private boolean reverseDirection;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private float swayX;
    private float swayZ;
    private int cycleTicks;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float rotW;
    private float posX;
    private float posY;
    private float posZ;
    public int screenX;
    public int screenY;
    private float clipPosition[] = new float[4];

    static 
    { 
        stagePartIndices = new int[][] {
            new int[] {
                0, 1, 2, 3, 4, 5, 8
            }, new int[] {
                0, 1, 2, 3, 4, 5, 9
            }, new int[] {
                0, 1, 2, 3, 4, 5, 7
            }
        };
        new Transform();
    }
}
