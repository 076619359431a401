package jp.cyriria.sdk.unity.services;

/**
 * Unity entry point for the app profile. Results go to the Unity object "AppProfilesHandler".
 */
public class AppProfilesService extends Service {

    public static void update(String paramListJson, String level, String nickname, String url, String avatarUrl, String birthday) {
        callInThread(new AppProfilesUpdateCommand(paramListJson, level, nickname, url, avatarUrl, birthday));
    }
}
