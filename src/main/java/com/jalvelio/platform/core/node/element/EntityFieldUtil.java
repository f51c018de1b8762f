package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

/**
 * Classe utilitária que fornece alguns métodos de utilidade sobre campos
 * da entidade
 */
public class EntityFieldUtil
{
    private EntityFieldUtil()
    {
    }

    /**
     * Valida que os leafs de dois campos de entidade são do mesmo tipo
     * (na respectiva ordem)
     *
     * @param field Campo para verificar
     * @param otherField Campo que se deseja comparar
     * @return true se os campos filhos leafs são do mesmo tipo e na mesma ordem;
     *         false caso contrário.
     */
    public static boolean hasSameAttributeLeafs(ElementField field, ElementField otherField)
    {
        ListMap<ElementField> leafs = getAllAttributeLeafs(field);
        ListMap<ElementField> otherLeafs = getAllAttributeLeafs(otherField);

        if(leafs.size() == otherLeafs.size())
        {
            for(int i = 0; i < leafs.size(); i++)
            {
                if(leafs.get(i).getFieldType() != otherLeafs.get(i).getFieldType())
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Collects leaves depth-first, descending only through Attribute children; other children and
     * their subtrees are ignored.
     */
    private static ListMap<ElementField> getAllAttributeLeafs(ElementField field)
    {
        ListMap<ElementField> leafs = new ArrayListMap<ElementField>();

        if(!field.isLeafField())
        {
            for(ElementField child : field.getChildFields())
            {
                if(child instanceof Attribute)
                {
                    if(child.isLeafField())
                    {
                        leafs.add(child);
                    }
                    else
                    {
                        leafs.addAll(getAllAttributeLeafs(child));
                    }
                }
            }
        }

        // Callers get a read-only view.
        return ListMaps.unmodifiableListMap(leafs);
    }
}
