// Stand-in for the app's company backend: the learn, recruiting and mine tabs and talents.
package backend;

/** Endpoints for the learn, recruiting and mine tabs and talents. */
public class LearnRoutes {

    LearnRoutes(BackendStub backend) {
        backend.learn = this;
    }
}
