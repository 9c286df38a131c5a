package com.norvirex.circleshadowscontrol.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class ShadowTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || (!"net.minecraft.client.renderer.entity.Render".equals(transformedName) && !"biv".equals(name))) {
            return bytes;
        }

        ClassNode node = new ClassNode();
        // Frames are expanded so the existing ones are F_NEW, like the frame the hook adds.
        new ClassReader(bytes).accept(node, ClassReader.EXPAND_FRAMES);
        int changed = 0;
        for (MethodNode method : node.methods) {
            boolean target =
                (method.name.equals("renderShadow") || method.name.equals("func_76975_c") || method.name.equals("c")) &&
                    (method.desc.equals("(Lnet/minecraft/entity/Entity;DDDFF)V") || method.desc.equals("(Lpk;DDDFF)V"));
            if (!target) {
                continue;
            }

            // Already patched: leave the class untouched
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals("com/norvirex/circleshadowscontrol/ShadowSettings")) {
                    return bytes;
                }
            }

            // Prepend: if (!ShadowSettings.shouldRender(entity)) return;
            InsnList hook = new InsnList();
            LabelNode proceed = new LabelNode();
            // Slot 0 holds this in the instance method, so slot 1 is the entity parameter.
            hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
            hook.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    "com/norvirex/circleshadowscontrol/ShadowSettings",
                    "shouldRender",
                    "(Ljava/lang/Object;)Z",
                    false
            ));
            // A true (non-zero) result jumps past the RETURN to the original body.
            hook.add(new JumpInsnNode(Opcodes.IFNE, proceed));
            hook.add(new InsnNode(Opcodes.RETURN));
            hook.add(proceed);
            // The frame's entity type must match the descriptor that was matched.
            Object entityType = method.desc.contains("Lpk;") ? "pk" : "net/minecraft/entity/Entity";
            // The frame at proceed, expanded like the frames read, lists this, the entity and the
            // DDDFF parameters, one entry each, with an empty stack.
            hook.add(new FrameNode(Opcodes.F_NEW, 7,
                new Object[]{node.name, entityType, Opcodes.DOUBLE, Opcodes.DOUBLE, Opcodes.DOUBLE, Opcodes.FLOAT, Opcodes.FLOAT},
                0, new Object[0]));
            method.instructions.insert(hook);
            changed++;
        }

        // Zero matches (for example, renamed methods) or two matches abort loading instead of
        // leaving the class unpatched or patched twice.
        if (changed != 1) {
            throw new IllegalStateException("Circle Shadows Control: expected one renderShadow method, found " + changed);
        }

        // Only max stack and locals are recomputed, so the hook must supply its own frame.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
