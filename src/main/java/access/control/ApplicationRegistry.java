/*
 * Registers applications by name, refuses a second one with the same aid, and also indexes
 * ApplicationDiscovery instances in a separate map.
 */
package access.control;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationRegistry {

    public static final Logger logger = LoggerFactory.getLogger(ApplicationRegistry.class);

    public Map<String, Application> applications = new HashMap<>();
    public Map<String, ApplicationDiscovery> files = new HashMap<>();

    /**
     * Duplicates are found by a linear scan comparing aid, and the registered instance is returned
     * instead of the argument. A new application whose name is already used, but with a different
     * aid, replaces the earlier entry under that name.
     */
    public Application addApplication(Application application) {

        for (Map.Entry<String, Application> entry : applications.entrySet()) {
            if (application.aid.equals(entry.getValue().aid)) {
                logger.warn("Application directory (ADF) \"" + application.name + "\" already exists");
                return entry.getValue();
            }
        }
        if (application instanceof ApplicationDiscovery) {
            files.put(application.name, (ApplicationDiscovery) application);
        }
        applications.put(application.name, application);

        return applications.get(application.name);

    }

}
