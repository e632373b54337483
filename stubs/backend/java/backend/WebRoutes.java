// Stand-in for the app's company backend: the web screens' bridge, uploads, the mini-program share and PDFs.
package backend;

/** Endpoints for the web screens' bridge, uploads, the mini-program share and PDFs. */
public class WebRoutes {

    WebRoutes(BackendStub backend) {
        backend.web = this;
    }
}
