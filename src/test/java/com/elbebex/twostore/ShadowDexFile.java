package com.elbebex.twostore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Stands in for the device's dex file, which Sugar reads to find its entity classes: it lists the
 * app's classes of Sugar's DOMAIN_PACKAGE_NAME from the class path.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    static final String DOMAIN_PACKAGE = "com.elbebex.twostore.BO";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws URISyntaxException {
        List<String> names = new ArrayList<>();
        URL folder = ShadowDexFile.class.getClassLoader().getResource(DOMAIN_PACKAGE.replace('.', '/'));
        for (String file : new File(folder.toURI()).list()) {
            if (file.endsWith(".class") && !file.contains("$")) {
                names.add(DOMAIN_PACKAGE + "." + file.substring(0, file.length() - ".class".length()));
            }
        }
        return Collections.enumeration(names);
    }
}
