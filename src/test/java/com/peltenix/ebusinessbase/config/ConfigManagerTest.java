package com.peltenix.ebusinessbase.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.ConfigVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class ConfigManagerTest {

    private ConfigVO pushed;
    private ConfigVO loaded;

    @Test
    public void configIsFetchedOnceKeptAndLoadedAgainOnRequest() throws Exception {
        StandIn.connect();
        ConfigManager manager = ConfigManager.getInstance();
        manager.setConfigCallback(vo -> pushed = vo);
        assertNull(manager.getConfig());
        StandIn.await(() -> pushed != null);
        assertSame(pushed, manager.getConfig());
        assertTrue(pushed.getIsShare());
        assertEquals("1.0", pushed.getVersion());

        manager.setConfigCallback(null);
        manager.loadConfig(vo -> loaded = vo);
        StandIn.await(() -> loaded != null);
        assertSame(loaded, manager.getConfig());
    }
}
