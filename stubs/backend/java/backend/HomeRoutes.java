// Stand-in for the app's company backend: the home tab and attendance.
package backend;

/** Endpoints for the home tab and attendance. */
public class HomeRoutes {

    HomeRoutes(BackendStub backend) {
        backend.home = this;
    }
}
