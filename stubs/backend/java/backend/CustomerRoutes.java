// Stand-in for the app's company backend: customers, labels and contact import.
package backend;

/** Endpoints for customers, labels and contact import. */
public class CustomerRoutes {

    CustomerRoutes(BackendStub backend) {
        backend.customer = this;
    }
}
