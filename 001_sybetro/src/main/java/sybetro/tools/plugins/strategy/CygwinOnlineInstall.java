/*
 * Downloads like OnlineInstall but skips extraction, so the downloaded file stays in place.
 */
package sybetro.tools.plugins.strategy;

public class CygwinOnlineInstall extends OnlineInstall {

    @Override
    protected void installImpl() {
        // nebude probihat instalace
    }

}
