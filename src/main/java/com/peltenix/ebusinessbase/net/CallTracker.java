/*
 * Keeps weak references to Retrofit calls that a subclass registers through addCall, so cancelAll
 * can cancel the ones still reachable without this tracker holding them alive.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class CallTracker {

    /**
     * Created on the first addCall and stays null until then, which cancelAll treats the same as
     * an empty list.
     */
    private List<WeakReference<Call<?>>> calls;

    public void cancelAll() {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < calls.size(); i++) {
                WeakReference<Call<?>> reference = calls.get(i);
                if (reference != null && reference.get() != null) {
                    reference.get().cancel();
                }
            }
        } catch (Exception e) {
            LogUtil.error("destroy retrofit2 call error");
        }
    }

    public void addCall(Call<?> call) {
        if (calls == null) {
            calls = new ArrayList<>();
        }
        calls.add(new WeakReference<Call<?>>(call));
    }
}
