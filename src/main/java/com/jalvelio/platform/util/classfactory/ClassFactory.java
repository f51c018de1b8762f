/*
 * Keeps a process-wide registry in two static maps: one from string ids to classes, and one that,
 * for each companion type name, maps a registered class to its companion class. It creates
 * instances of either kind through their no-argument constructors. Registration must run before
 * lookups. A class carrying @CompanionClass can only be registered after the class whose id it
 * names, because that id is resolved during registration.
 */
package com.jalvelio.platform.util.classfactory;

import java.util.HashMap;
import java.util.Map;

public class ClassFactory
{
  private static Map<String, Class> classByIdMap;
  /**
   * Companion type name to a map from the class an id resolves to, to its companion class.
   */
  private static Map<String, Map<Class, Class>> companionTypeClassByClassMap;

  static
  {
    classByIdMap = new HashMap<String, Class>();
    companionTypeClassByClassMap = new HashMap<String, Map<Class, Class>>();
  }

  private ClassFactory()
  {
  }

  public static void registerClass(String className)
  {
    Class clazz = null;
    try
    {
      // Class.forName loads and initializes the class; only exceptions are wrapped below, while
      // errors such as linkage failures pass through unchanged.
      clazz = Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new IllegalArgumentException("Cannot find class '" + className + "'.", ex);
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException("Error initializing class '" + className + "'.", ex);
    }
    registerClass(clazz);
  }

  public static void registerClass(Class clazz)
  {
    boolean hasClassId = false;

    // A class may carry both annotations and each is handled on its own; the id is stored before
    // the companion checks, so a companion failure below leaves the id registered.
    ClassId classId = (ClassId) clazz.getAnnotation(ClassId.class);
    if (classId != null)
    {
      if (classByIdMap.containsKey(classId.value()))
      {
        throw new IllegalArgumentException("The class '" + clazz.getName() + "' has a @ClassId that was already used.");
      }
      classByIdMap.put(classId.value(), clazz);
      hasClassId = true;
    }

    CompanionClass companionClass = (CompanionClass) clazz.getAnnotation(CompanionClass.class);
    if (companionClass != null)
    {
      // Resolves against classes already registered, including this class's own id stored just
      // above.
      Class associatedClass = getClass(companionClass.classId());
      if (associatedClass == null)
      {
        throw new IllegalArgumentException("There is no class with id '" + companionClass.classId() +
          "', which was referenced by the companion class '" + clazz.getName() + "'.");
      }

      String type = companionClass.type();
      Map<Class, Class> classByClassMap = companionTypeClassByClassMap.get(type);
      // Inner maps are created on the first companion of each type.
      if (classByClassMap == null)
      {
        classByClassMap = new HashMap<Class, Class>();
        companionTypeClassByClassMap.put(type, classByClassMap);
      }

      // Each pair of type and target class accepts one companion; a second registration throws.
      if (classByClassMap.containsKey(associatedClass))
      {
        throw new RuntimeException("The runtime class '" + clazz.getName() +
          "' was already registered for the classId '" + companionClass.classId() +
          "' and type '" + type + "'.");
      }
      classByClassMap.put(associatedClass, clazz);
    }

    // A class with neither annotation is rejected.
    if ((companionClass == null) && (!hasClassId))
    {
      throw new IllegalArgumentException("The class '" + clazz.getName() +
        "' does not have a @ClassId or a @RuntimeClass annotation.");
    }
  }

  public static Class getClass(String classId)
  {
    // Returns null for an unknown id, whereas newInstance throws.
    return classByIdMap.get(classId);
  }

  public static <T> T newInstance(String classId)
    throws IllegalArgumentException
  {
    Class clazz = getClass(classId);
    if (clazz == null)
    {
      throw new IllegalArgumentException("Cannot find a class with classId '" + classId + "'.");
    }

    try
    {
      // Class.newInstance needs an accessible no-argument constructor; any failure becomes a
      // RuntimeException.
      return (T) clazz.newInstance();
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Error instantiating class '" + clazz.getName() + "'.");
    }
  }

  /**
   * Returns null when either the type or the class has no entry; newCompanionInstance throws in
   * both cases instead.
   */
  public static Class getRuntimeClass(Class clazz, String type)
  {
    Map<Class, Class> classByClassMap = companionTypeClassByClassMap.get(type);
    if (classByClassMap != null)
    {
      Class runtimeClass = classByClassMap.get(clazz);
      if (runtimeClass != null)
      {
        return runtimeClass;
      }
    }
    return null;
  }

  /**
   * Example: with companion X registered under type "t" for an id that resolves to A,
   * newCompanionInstance(A, "t") returns a new X.
   */
  public static <T> T newCompanionInstance(Class clazz, String type)
    throws IllegalArgumentException
  {
    Map<Class, Class> classByClassMap = companionTypeClassByClassMap.get(type);
    if (classByClassMap == null)
    {
      throw new IllegalArgumentException("Unknown companion class type '" + type + "'.");
    }

    Class runtimeClass = classByClassMap.get(clazz);
    if (runtimeClass == null)
    {
      throw new IllegalArgumentException("There is no companion class registered for the class '" +
        clazz.getName() + "' and type '" + type + "'.");
    }

    try
    {
      return (T) runtimeClass.newInstance();
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Error instantiating class '" + runtimeClass.getName() + "'.", ex);
    }
  }

}
