// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. An effect: its built-in name or package id and the parameters set on it, kept as
// data; nothing is rendered.
package com.meicam.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class NvsFx extends NvsObject {
    final String name;
    final boolean packaged;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private float intensity = 1;

    NvsFx(String name, boolean packaged) {
        this.name = name;
        this.packaged = packaged;
    }

    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setFloatVal(String key, double value) {
        params.put(key, value);
    }

    public void setStringVal(String key, String value) {
        params.put(key, value);
    }

    public void setBooleanVal(String key, boolean value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return (packaged ? "package " : "builtin ") + name + " intensity=" + intensity + " " + params;
    }
}
