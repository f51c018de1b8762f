/*
 * Makes enums and element tags use ClassId annotation values when present, falling back to the
 * inherited XmlProvider behaviour otherwise. Enums encode as the id, a dot and the constant name,
 * and decode by splitting at the last dot and resolving the id through ClassFactory.
 */
package com.jalvelio.platform.util.xml;

import com.jalvelio.platform.util.classfactory.ClassFactory;
import com.jalvelio.platform.util.classfactory.ClassId;

public abstract class ClassIdSupportedXmlProvider extends XmlProvider {

    @Override
    public String encodeEnum(Enum enumValue) throws XmlException {
        try {
            ClassId classId = (ClassId) enumValue.getDeclaringClass().getAnnotation(ClassId.class);
            if (classId != null) {
                return classId.value() + "." + enumValue.name();
            } else {
                return super.encodeEnum(enumValue);
            }
        } catch (Exception ex) {
            throw new XmlException("Error encoding enum '" + enumValue.getClass().getName() + "." + enumValue.name() + "'.", ex);
        }
    }

    @Override
    public Enum decodeEnum(String value) throws XmlException {
        try {
            // Splitting at the last dot lets the id itself hold dots: "a.Color.RED" gives id
            // "a.Color" and name "RED". With no dot, substring(0, -1) throws and is wrapped below.
            int lastDotIndex = value.lastIndexOf('.');
            String enumValueName = value.substring(lastDotIndex + 1);
            String classIdString = value.substring(0, lastDotIndex);
            Class enumClass = ClassFactory.getClass(classIdString);
            if (enumClass != null) {
                return Enum.valueOf(enumClass, enumValueName);
            } else {
                return super.decodeEnum(value);
            }
        } catch (XmlException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new XmlException("Error decoding enum value '" + value + "'.", ex);
        }
    }

    @Override
    public String getXmlTag(Object obj) {
        ClassId classId = obj.getClass().getAnnotation(ClassId.class);
        if (classId != null) {
            return classId.value();
        } else {
            return obj.getClass().getSimpleName();
        }
    }

}
