/*
 * Rewrites the bytecode of two classes at load time, picking each by its transformed name or by a
 * short raw name. Each patch first looks for a member it adds and returns the input unchanged if
 * it finds one, so a class is not patched twice. Methods and calls are found by sets of names and
 * descriptor shapes, not by fixed positions, and a missing or ambiguous match throws
 * IllegalStateException, which stops the class from loading. patchManager's helper invokes the
 * BEFORE wrapper that patchRender creates. New methods get hand-written frames at their branch
 * targets, and maxima are computed on write.
 */
package com.norvirex.circleshadowscontrol.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Patches {@code Render} and {@code RenderManager} to change when entity shadows are drawn.
 *
 * <p>In {@code Render}, the shadow call inside {@code doRenderShadowAndFire} is removed and a copy of
 * that method, cut right after the shadow call, is added as {@code circleshadows$preShadow}.
 * {@code circleshadows$before} runs it for everything except experience orbs and
 * {@code circleshadows$after}, called at the start of {@code doRenderShadowAndFire}, runs it only
 * for experience orbs.</p>
 *
 * <p>In {@code RenderManager}, {@code circleshadows$beforeModel} is called at the start of the
 * entity render method; it looks up the entity's renderer and calls its
 * {@code circleshadows$before}, so the shadow is drawn before the model.</p>
 */
public final class ShadowOrderTransformer implements IClassTransformer {
    /**
     * These are the names of the members added to patched classes; PRE and HELPER also mark a
     * class as already patched.
     */
    private static final String PRE = "circleshadows$preShadow";
    private static final String BEFORE = "circleshadows$before";
    private static final String AFTER = "circleshadows$after";
    /**
     * Internal name of the settings class, whose isOrb the generated wrappers call.
     */
    private static final String SETTINGS = "com/norvirex/circleshadowscontrol/ShadowSettings";
    private static final String HELPER = "circleshadows$beforeModel";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) return null;
        // Either the transformed name or the raw name "biv" selects the patch, so it applies under
        // both naming schemes.
        if ("net.minecraft.client.renderer.entity.Render".equals(transformedName) || "biv".equals(name)) {
            return patchRender(bytes);
        }
        if ("net.minecraft.client.renderer.entity.RenderManager".equals(transformedName) || "biu".equals(name)) {
            return patchManager(bytes);
        }
        return bytes;
    }

    private byte[] patchRender(byte[] bytes) {
        ClassNode node = new ClassNode();
        // Existing frames are not read, so the instruction lists hold no FrameNodes from the
        // input.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        for (MethodNode method : node.methods) {
            if (method.name.equals(PRE)) return bytes;
        }

        MethodNode shadow = null;
        for (MethodNode method : node.methods) {
            // Exactly one method must match both a shadow name and the entity-plus-DDDFF
            // descriptor; two matches or none throw.
            if (isShadowName(method.name) && isShadowDesc(method.desc)) {
                if (shadow != null) throw new IllegalStateException("Circle Shadows Control: ambiguous shadow method");
                shadow = method;
            }
        }
        if (shadow == null) throw new IllegalStateException("Circle Shadows Control: shadow method not found");
        MethodNode render = null;
        for (MethodNode method : node.methods) {
            // Candidates must share the shadow descriptor, be non-static and carry a fire name; if
            // several match, the last one in the class is kept.
            if (method.desc.equals(shadow.desc) && (method.access & Opcodes.ACC_STATIC) == 0 && method != shadow && isRenderNameFire(method.name)) {
                render = method;
            }
        }
        if (render == null) throw new IllegalStateException("Circle Shadows Control: Render methods not found");
        MethodNode doRender = null;
        for (MethodNode method : node.methods) {
            if (method == render || method == shadow) continue;
            if (method.desc.equals(shadow.desc) && isRenderNameDo(method.name) && (method.access & Opcodes.ACC_ABSTRACT) == 0 && (method.access & Opcodes.ACC_STATIC) == 0) {
                doRender = method;
            }
        }
        if (doRender == null) throw new IllegalStateException("Circle Shadows Control: doRender not found");

        MethodInsnNode original = null;
        // The first call in the fire method to this class's shadow method is recorded; it is
        // removed later.
        for (AbstractInsnNode insn = render.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (original == null && insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (call.owner.equals(node.name) && call.name.equals(shadow.name) && call.desc.equals(shadow.desc)) {
                    original = call;
                }
            }
        }
        if (original == null) throw new IllegalStateException("Circle Shadows Control: unexpected Render layout");

        MethodNode pre = new MethodNode(Opcodes.ACC_PUBLIC, PRE, render.desc, null, null);
        // The copy replays the whole fire method into a new node; its local-variable and try/catch
        // tables are cleared because its tail is cut off below.
        render.accept(pre);
        pre.access = Opcodes.ACC_PUBLIC;
        pre.name = PRE;
        pre.localVariables = null;
        pre.tryCatchBlocks.clear();

        MethodInsnNode copyShadow = null;
        for (AbstractInsnNode insn = pre.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (call.owner.equals(node.name) && call.name.equals(shadow.name) && call.desc.equals(shadow.desc)) {
                    copyShadow = call;
                    break;
                }
            }
        }
        // resume is the first label after the shadow call; everything after the next real
        // instruction past it is removed, so the copy runs up to the shadow call and its label,
        // then returns.
        AbstractInsnNode resume = copyShadow.getNext();
        while (resume != null && !(resume instanceof LabelNode)) resume = resume.getNext();
        if (resume == null) throw new IllegalStateException("Circle Shadows Control: unexpected shadow layout");
        AbstractInsnNode cursor = resume;
        while (cursor.getNext() != null && !isReal(cursor.getNext())) cursor = cursor.getNext();
        for (AbstractInsnNode insn = cursor.getNext(); insn != null; ) {
            AbstractInsnNode after = insn.getNext();
            pre.instructions.remove(insn);
            insn = after;
        }
        pre.instructions.add(new InsnNode(Opcodes.RETURN));
        // Jumps whose targets were removed are sent to resume, which falls through to the added
        // RETURN, so those branches end the method.
        for (AbstractInsnNode insn = pre.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof JumpInsnNode && !pre.instructions.contains(((JumpInsnNode) insn).label)) {
                ((JumpInsnNode) insn).label = (LabelNode) resume;
            }
        }

        String entityType = Type.getArgumentTypes(render.desc)[0].getInternalName();
        // Frame locals are this, the entity type from the first argument, three doubles and two
        // floats; an F_FULL frame lists a double as one entry, so 7 entries cover slots 0 to 9.
        Object[] frame = new Object[]{node.name, entityType, Opcodes.DOUBLE, Opcodes.DOUBLE, Opcodes.DOUBLE, Opcodes.FLOAT, Opcodes.FLOAT};

        // The wrapper returns at once for orbs and otherwise runs PRE with the same arguments, so
        // an orb's shadow comes only through AFTER.
        MethodNode before = new MethodNode(Opcodes.ACC_PUBLIC, BEFORE, render.desc, null, null);
        Label notOrb = new Label();
        before.visitCode();
        before.visitVarInsn(Opcodes.ALOAD, 1);
        before.visitMethodInsn(Opcodes.INVOKESTATIC, SETTINGS, "isOrb", "(Ljava/lang/Object;)Z", false);
        before.visitJumpInsn(Opcodes.IFEQ, notOrb);
        before.visitInsn(Opcodes.RETURN);
        before.visitLabel(notOrb);
        before.visitFrame(Opcodes.F_FULL, 7, frame, 0, new Object[0]);
        loadArgs(before);
        before.visitMethodInsn(Opcodes.INVOKEVIRTUAL, node.name, PRE, render.desc, false);
        before.visitInsn(Opcodes.RETURN);
        before.visitMaxs(0, 0);
        before.visitEnd();

        // Same as before, but IFNE means only experience orbs reach PRE.
        MethodNode after = new MethodNode(Opcodes.ACC_PUBLIC, AFTER, render.desc, null, null);
        Label orb = new Label();
        after.visitCode();
        after.visitVarInsn(Opcodes.ALOAD, 1);
        after.visitMethodInsn(Opcodes.INVOKESTATIC, SETTINGS, "isOrb", "(Ljava/lang/Object;)Z", false);
        after.visitJumpInsn(Opcodes.IFNE, orb);
        after.visitInsn(Opcodes.RETURN);
        after.visitLabel(orb);
        after.visitFrame(Opcodes.F_FULL, 7, frame, 0, new Object[0]);
        loadArgs(after);
        after.visitMethodInsn(Opcodes.INVOKEVIRTUAL, node.name, PRE, render.desc, false);
        after.visitInsn(Opcodes.RETURN);
        after.visitMaxs(0, 0);
        after.visitEnd();

        // This call goes at the very start of the fire method; slots 2, 4 and 6 hold the doubles
        // and 8 and 9 the floats, because each double takes two slots.
        InsnList run = new InsnList();
        run.add(new VarInsnNode(Opcodes.ALOAD, 0));
        run.add(new VarInsnNode(Opcodes.ALOAD, 1));
        run.add(new VarInsnNode(Opcodes.DLOAD, 2));
        run.add(new VarInsnNode(Opcodes.DLOAD, 4));
        run.add(new VarInsnNode(Opcodes.DLOAD, 6));
        run.add(new VarInsnNode(Opcodes.FLOAD, 8));
        run.add(new VarInsnNode(Opcodes.FLOAD, 9));
        run.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, node.name, AFTER, render.desc, false));
        render.instructions.insert(run);

        node.methods.add(before);
        node.methods.add(after);

        // The removed call's receiver and arguments are already on the stack, so they are popped
        // in reverse push order: two floats, three doubles (POP2 each), the entity, then this.
        InsnList drop = new InsnList();
        drop.add(new InsnNode(Opcodes.POP));
        drop.add(new InsnNode(Opcodes.POP));
        drop.add(new InsnNode(Opcodes.POP2));
        drop.add(new InsnNode(Opcodes.POP2));
        drop.add(new InsnNode(Opcodes.POP2));
        drop.add(new InsnNode(Opcodes.POP));
        drop.add(new InsnNode(Opcodes.POP));
        // insertBefore has to come before remove, because once original is removed it can no
        // longer serve as an anchor.
        render.instructions.insertBefore(original, drop);
        render.instructions.remove(original);

        node.methods.add(pre);

        // COMPUTE_MAXS recomputes stack and local sizes, which is why the generated methods pass
        // visitMaxs(0, 0).
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    private byte[] patchManager(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        for (MethodNode method : node.methods) {
            if (method.name.equals(HELPER)) return bytes;
        }

        for (MethodNode dispatch : node.methods) {
            // The target is the first non-static method taking an entity, DDDFF and a boolean and
            // returning a boolean that also contains both expected calls; other methods are
            // skipped.
            if ((dispatch.access & Opcodes.ACC_STATIC) != 0 || !dispatch.desc.matches("\\(L[^;]+;DDDFFZ\\)Z")) continue;

            MethodInsnNode doRenderShadowAndFire = null;
            MethodInsnNode getRenderer = null;
            for (AbstractInsnNode insn = dispatch.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode && insn.getOpcode() == Opcodes.INVOKEVIRTUAL) {
                    MethodInsnNode call = (MethodInsnNode) insn;
                    if (doRenderShadowAndFire == null && isEntityCallDesc(call.desc) && isRenderNameFire(call.name)) {
                        doRenderShadowAndFire = call;
                    }
                    // The renderer lookup is the first call on this class that takes exactly the
                    // dispatch method's entity type and returns an object.
                    if (getRenderer == null && call.owner.equals(node.name) && call.desc.matches("\\(L[^;]+;\\)L[^;]+;") && call.desc.startsWith("(" + Type.getArgumentTypes(dispatch.desc)[0].getDescriptor() + ")")) {
                        getRenderer = call;
                    }
                }
            }
            if (doRenderShadowAndFire == null || getRenderer == null) continue;

            FieldInsnNode renderOutlines = null;
            // The scan goes back from the fire call to the first boolean field read on this class
            // and stops at an earlier entity DDDFF call; if it finds one, the helper skips the
            // shadow when that field is true.
            for (AbstractInsnNode insn = doRenderShadowAndFire.getPrevious(); insn != null; insn = insn.getPrevious()) {
                if (insn instanceof FieldInsnNode && insn.getOpcode() == Opcodes.GETFIELD && ((FieldInsnNode) insn).desc.equals("Z") && ((FieldInsnNode) insn).owner.equals(node.name)) {
                    renderOutlines = (FieldInsnNode) insn;
                    break;
                }
                if (insn instanceof MethodInsnNode && insn.getOpcode() == Opcodes.INVOKEVIRTUAL && isEntityCallDesc(((MethodInsnNode) insn).desc)) {
                    break;
                }
            }

            String entityType = Type.getArgumentTypes(dispatch.desc)[0].getInternalName();
            String rendererType = Type.getReturnType(getRenderer.desc).getInternalName();
            // The helper takes the dispatch method's first six parameters, so slots 0 to 9 line up
            // and slot 10 is free for the renderer.
            String helperDesc = "(L" + entityType + ";DDDFF)V";

            MethodNode helper = new MethodNode(Opcodes.ACC_PUBLIC, HELPER, helperDesc, null, null);
            Label noShadow = new Label();
            helper.visitCode();
            helper.visitVarInsn(Opcodes.ALOAD, 0);
            helper.visitVarInsn(Opcodes.ALOAD, 1);
            helper.visitMethodInsn(Opcodes.INVOKEVIRTUAL, node.name, getRenderer.name, getRenderer.desc, false);
            helper.visitVarInsn(Opcodes.ASTORE, 10);
            helper.visitVarInsn(Opcodes.ALOAD, 10);
            // A null renderer, or a true flag below, jumps to the end and draws no shadow.
            helper.visitJumpInsn(Opcodes.IFNULL, noShadow);
            if (renderOutlines != null) {
                helper.visitVarInsn(Opcodes.ALOAD, 0);
                helper.visitFieldInsn(Opcodes.GETFIELD, renderOutlines.owner, renderOutlines.name, renderOutlines.desc);
                helper.visitJumpInsn(Opcodes.IFNE, noShadow);
            }
            helper.visitVarInsn(Opcodes.ALOAD, 10);
            helper.visitVarInsn(Opcodes.ALOAD, 1);
            helper.visitVarInsn(Opcodes.DLOAD, 2);
            helper.visitVarInsn(Opcodes.DLOAD, 4);
            helper.visitVarInsn(Opcodes.DLOAD, 6);
            helper.visitVarInsn(Opcodes.FLOAD, 8);
            helper.visitVarInsn(Opcodes.FLOAD, 9);
            // This calls the BEFORE wrapper added by patchRender, so non-orb shadows are drawn
            // before the rest of the dispatch method runs.
            helper.visitMethodInsn(Opcodes.INVOKEVIRTUAL, rendererType, BEFORE, helperDesc, false);
            helper.visitLabel(noShadow);
            // At noShadow slot 10 holds the renderer or null, so the frame lists it as an eighth
            // local.
            helper.visitFrame(Opcodes.F_FULL, 8, new Object[]{node.name, entityType, Opcodes.DOUBLE, Opcodes.DOUBLE, Opcodes.DOUBLE, Opcodes.FLOAT, Opcodes.FLOAT, rendererType}, 0, new Object[0]);
            helper.visitInsn(Opcodes.RETURN);
            helper.visitMaxs(0, 0);
            helper.visitEnd();
            node.methods.add(helper);

            InsnList call = new InsnList();
            call.add(new VarInsnNode(Opcodes.ALOAD, 0));
            call.add(new VarInsnNode(Opcodes.ALOAD, 1));
            call.add(new VarInsnNode(Opcodes.DLOAD, 2));
            call.add(new VarInsnNode(Opcodes.DLOAD, 4));
            call.add(new VarInsnNode(Opcodes.DLOAD, 6));
            call.add(new VarInsnNode(Opcodes.FLOAD, 8));
            call.add(new VarInsnNode(Opcodes.FLOAD, 9));
            call.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, node.name, HELPER, helperDesc, false));
            // With no anchor, insert puts the call at the very start; only the first qualifying
            // method is patched, because the return ends the loop.
            dispatch.instructions.insert(call);

            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        }
        // This is reached when no method had both the descriptor and the two calls, and class
        // loading then fails.
        throw new IllegalStateException("Circle Shadows Control: RenderManager.doRenderEntity not found");
    }

    /**
     * Pushes this and the six arguments of an (entity, double, double, double, float, float)
     * method from slots 0, 1, 2, 4, 6, 8 and 9.
     */
    private static void loadArgs(MethodNode method) {
        method.visitVarInsn(Opcodes.ALOAD, 0);
        method.visitVarInsn(Opcodes.ALOAD, 1);
        method.visitVarInsn(Opcodes.DLOAD, 2);
        method.visitVarInsn(Opcodes.DLOAD, 4);
        method.visitVarInsn(Opcodes.DLOAD, 6);
        method.visitVarInsn(Opcodes.FLOAD, 8);
        method.visitVarInsn(Opcodes.FLOAD, 9);
    }

    private static void colorMask(MethodNode method, int opcode) {
        // Emits the same opcode four times as the four arguments; for example ICONST_0 passes
        // false for every channel.
        for (int i = 0; i < 4; i++) method.visitInsn(opcode);
        method.visitMethodInsn(Opcodes.INVOKESTATIC, "org/lwjgl/opengl/GL11", "glColorMask", "(ZZZZ)V", false);
    }

    // Emits a glTranslated by -0.05 * scale along the normalised (x, y, z) argument vector, i.e. towards the camera.
    private static void shiftToCamera(MethodNode method, double scale) {
        double offset = 0.05 * scale;
        method.visitVarInsn(Opcodes.DLOAD, 2);
        method.visitVarInsn(Opcodes.DLOAD, 2);
        method.visitInsn(Opcodes.DMUL);
        method.visitVarInsn(Opcodes.DLOAD, 4);
        method.visitVarInsn(Opcodes.DLOAD, 4);
        method.visitInsn(Opcodes.DMUL);
        method.visitInsn(Opcodes.DADD);
        method.visitVarInsn(Opcodes.DLOAD, 6);
        method.visitVarInsn(Opcodes.DLOAD, 6);
        method.visitInsn(Opcodes.DMUL);
        method.visitInsn(Opcodes.DADD);
        method.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "sqrt", "(D)D", false);
        // The length is kept at 0.0001 or more to avoid dividing by zero. Example: (3, 0, 4) with
        // scale 1 has length 5 and offset 0.05, giving a shift of (-0.03, 0, -0.04).
        method.visitLdcInsn(0.0001);
        method.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(DD)D", false);
        method.visitVarInsn(Opcodes.DSTORE, 10);
        for (int slot : new int[]{2, 4, 6}) {
            method.visitVarInsn(Opcodes.DLOAD, slot);
            method.visitVarInsn(Opcodes.DLOAD, 10);
            method.visitInsn(Opcodes.DDIV);
            method.visitLdcInsn(-offset);
            method.visitInsn(Opcodes.DMUL);
        }
        method.visitMethodInsn(Opcodes.INVOKESTATIC, "org/lwjgl/opengl/GL11", "glTranslated", "(DDD)V", false);
    }

    private static boolean isReal(AbstractInsnNode node) {
        // Labels, line numbers and frames do not execute, so they are passed over when finding
        // where to cut.
        return !(node instanceof LabelNode) && !(node instanceof LineNumberNode) && !(node instanceof FrameNode);
    }

    /**
     * Returns true when name equals any listed value, and false for an empty list.
     */
    private static boolean in(String name, String... names) {
        for (String possible : names) {
            if (possible.equals(name)) return true;
        }
        return false;
    }

    /**
     * Each name set accepts the readable name, a func_ name and a one-letter name, so one check
     * works under each naming scheme.
     */
    private static boolean isShadowName(String name) {
        return in(name, "renderShadow", "func_76975_c", "c");
    }

    private static boolean isShadowDesc(String desc) {
        return desc.equals("(Lnet/minecraft/entity/Entity;DDDFF)V") || desc.equals("(Lpk;DDDFF)V");
    }

    private static boolean isRenderNameDo(String name) {
        return in(name, "doRender", "func_76986_a", "a");
    }

    private static boolean isRenderNameFire(String name) {
        return in(name, "doRenderShadowAndFire", "func_76979_b", "b");
    }

    private static boolean isEntityCallDesc(String desc) {
        // Matches any descriptor with one object argument, DDDFF and a void return, whatever the
        // entity class is.
        return desc.matches("\\(L[^;]+;DDDFF\\)V");
    }
}
