// Stand-in for the app's company backend: the other main screen and network monitoring.
package backend;

/** Endpoints for the other main screen and network monitoring. */
public class OsrRoutes {

    OsrRoutes(BackendStub backend) {
        backend.osr = this;
    }
}
