package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.commons.RemappingClassAdapter;

/**
 * Stand-in for LaunchWrapper's class loader. It loads classes from its sources before asking its
 * parent, but those of java., net.minecraft.launchwrapper., net.minecraftforge.fml.relauncher. and
 * org.objectweb.asm., which it leaves to the parent. In every class that it loads, the stand-ins'
 * package unnamed is mapped to the default package, where the game's classes are; then the bytes go
 * through each registered transformer, in order.
 */
public class LaunchClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "net.minecraft.launchwrapper.", "net.minecraftforge.fml.relauncher.", "org.objectweb.asm."};
    private static final Remapper UNNAMED = new Remapper() {
        @Override
        public String map(String typeName) {
            return typeName.startsWith("unnamed/") ? typeName.substring("unnamed/".length()) : typeName;
        }
    };
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, LaunchClassLoader.class.getClassLoader());
    }

    public void registerTransformer(String transformerClassName) {
        try {
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register the transformer " + transformerClassName, e);
        }
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> loaded = findLoadedClass(name);
        if (loaded != null) {
            return loaded;
        }
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        URL source = findResource((name.indexOf('.') < 0 ? "unnamed/" + name : name.replace('.', '/')) + ".class");
        if (source == null) {
            return super.loadClass(name, resolve);
        }
        try {
            InputStream in = source.openStream();
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(in).accept(new RemappingClassAdapter(writer, UNNAMED), ClassReader.EXPAND_FRAMES);
            in.close();
            byte[] bytes = writer.toByteArray();
            for (IClassTransformer transformer : transformers) {
                bytes = transformer.transform(name, name, bytes);
            }
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
