// Stand-in for the app's company backend: the main screen, its dialogs and the statistics collector.
package backend;

/** Endpoints for the main screen, its dialogs and the statistics collector. */
public class MainRoutes {

    MainRoutes(BackendStub backend) {
        backend.main = this;
    }
}
