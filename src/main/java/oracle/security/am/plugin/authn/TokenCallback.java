/*
 * Carries the base64 SPNEGO token string from a CallbackHandler to the login module requesting it.
 */
package oracle.security.am.plugin.authn;

import javax.security.auth.callback.Callback;

public class TokenCallback implements Callback {
    private String base64Token = null;
    
    public String getToken() {
        return base64Token;
    }
    
    public void setToken(String base64Token) {
        this.base64Token = base64Token;
    }
}
