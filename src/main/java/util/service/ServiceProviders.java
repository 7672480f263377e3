package util.service;

import java.util.ServiceConfigurationError;

public abstract class ServiceProviders {
  /**
   * Returns a new instance of the class {@code klass} implementing the class {@code baseClass}.
   */
  public static Object newInstanceOf(Class klass, Class baseClass) {
    try {
      return klass.asSubclass(baseClass).getConstructor().newInstance();
    } catch (Exception e) {
      throw new ServiceConfigurationError(
          "Provider " + klass.getName() + " could not be instantiated.", e);
    }
  }
}
