package com.peltenix.efilmeditcore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.euercenter.login.SessionFixture;

import java.util.List;

import appserver.AppServer;
import appserver.TemplateRoutes;

/** The film screens' fixtures: the stand-in's templates, a logged-in user, storage permission. */
public final class Films {

    public static AppServer server;

    public static List<TemplateVO> connect() throws Exception {
        server = StandIn.connect();
        SessionFixture.logIn(StandIn.token, "user-1");
        Application app = BaseApplication.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppServer.GSON.fromJson(AppServer.GSON.toJson(TemplateRoutes.templates(server)),
                new TypeToken<List<TemplateVO>>() { }.getType());
    }
}
