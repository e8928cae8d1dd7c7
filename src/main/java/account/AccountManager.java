package account;

/**
 * The account session of the SDK's cloud calls: the access token the last sign-in or account reply
 * gave.
 */
public class AccountManager {

    private volatile String accessToken;

    private static class SingletonFactory {
        private static final AccountManager sInstance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonFactory.sInstance;
    }

    private AccountManager() {
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
