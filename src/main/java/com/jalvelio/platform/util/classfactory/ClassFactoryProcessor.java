/*
 * Annotation processor that acts in the compile round where the single @ClassFactoryManager class
 * appears. It writes class_list.txt into that class's package in the class output, with one binary
 * class name per line. Every @ClassId class comes first, then every @CompanionClass class, which
 * matches ClassFactory's need to register ids before the companions that reference them. Names
 * already written are skipped, so a class with both annotations appears once, in the @ClassId
 * part.
 */
package com.jalvelio.platform.util.classfactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

@SupportedAnnotationTypes(
{"com.jalvelio.platform.util.classfactory.ClassFactoryManager",
"com.jalvelio.platform.util.classfactory.ClassId",
"com.jalvelio.platform.util.classfactory.RuntimeClassId"})
@SupportedSourceVersion(SourceVersion.RELEASE_6)
@SupportedOptions(
{"classListPackage", "classListFileName"})
public class ClassFactoryProcessor
        extends AbstractProcessor
{

  private static final String OPTION_CLASS_LIST_PACKAGE = "classListPackage";
  private static final String OPTION_CLASS_LIST_FILE_NAME = "classListFileName";
  // Set after the first round whether or not a manager was found, so every later round returns at
  // once.
  private boolean processed = false;
  private String classListPackage;
  private String classListFileName;
  // Names already written, shared by both loops to drop duplicates.
  private Set<String> processedClasseNames = new HashSet<String>();

  @Override
  public boolean process(Set annotations,
                         RoundEnvironment roundEnv)
  {
    if (processed)
    {
      return true;
    }
    Set<? extends Element> managerElements = roundEnv.getElementsAnnotatedWith(ClassFactoryManager.class);
    if (!managerElements.isEmpty())
    {
      // More than one manager in a round aborts the compilation with a RuntimeException.
      if (managerElements.size() > 1)
      {
        throw new RuntimeException("Only one @ClassFactoryManager class may exist in a jar file.");
      }
      TypeElement managerType = (TypeElement) managerElements.iterator().next();
      // The cast assumes a top-level manager type, whose enclosing element is its package.
      PackageElement managerPackage = (PackageElement) managerType.getEnclosingElement();

      classListPackage = managerPackage.getQualifiedName().toString();
      classListFileName = "class_list.txt";

      try
      {
        processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "ClassFactoryProcessor: Generating '" +
                classListPackage + "." + classListFileName + "'...");

        // The Filer creates a given resource only once per compilation; the processed flag keeps
        // this to a single call.
        FileObject fileObject = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT,
                                                                        classListPackage,
                                                                        classListFileName);

        Writer writer = fileObject.openWriter();
        PrintWriter printeWriter = new PrintWriter(writer);
        try
        {
          for (Element element : roundEnv.getElementsAnnotatedWith(ClassId.class))
          {
            writeClassName(printeWriter, element);
          }

          for (Element element : roundEnv.getElementsAnnotatedWith(CompanionClass.class))
          {
            writeClassName(printeWriter, element);
          }

          printeWriter.flush();
        }
        finally
        {
          writer.close();
        }
      }
      catch (IOException ex)
      {
        // I/O failures are reported as compile errors rather than thrown.
        processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, ex.toString());
      }
    }
    processed = true;
    return true;
  }

  private void writeClassName(PrintWriter printeWriter, Element element)
  {
    TypeElement clazz = (TypeElement) element;

    String outputName = null;
    // Nested types need the binary name Class.forName expects: for "com.x.Outer.Inner" (17
    // characters) and simple name "Inner" (5), substring(0, 11) gives "com.x.Outer", so the output
    // is "com.x.Outer$Inner".
    if (clazz.getNestingKind().isNested())
    {
      String simpleName = clazz.getSimpleName().toString();
      String qualifiedName = clazz.getQualifiedName().toString();
      outputName = qualifiedName.substring(0, qualifiedName.length() - simpleName.length() - 1) +
              "$" + simpleName;
    }
    else
    {
      outputName = clazz.getQualifiedName().toString();
    }

    if (!processedClasseNames.contains(outputName))
    {
      printeWriter.println(outputName);
      processedClasseNames.add(outputName);
    }
  }

}
