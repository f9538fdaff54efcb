/*
 * A lazily created singleton that holds one service registry. Its static helpers fetch services
 * from that registry, so setMediator must be called on the instance before getMediator or
 * getService.
 */
package ads.core;

import com.melravo.sdk.mediation.ServiceRegistry;

public class ServiceLocator {

    private static ServiceLocator instance;
    private ServiceRegistry mediator;

    private ServiceLocator() {}

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public static ServiceRegistry getMediator() {
        return getInstance().mediator;
    }

    /**
     * The cast is unchecked, so the registry alone decides what object is returned for the class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> c) {
        return (T) getMediator().getService(c);
    }

    public void setMediator(ServiceRegistry mediator) {
        this.mediator = mediator;
    }
}
