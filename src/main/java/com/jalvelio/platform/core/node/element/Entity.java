/*
 * Represents one entity in the model, with its fields, filters, relations, HTML views and
 * presentations held in child groups. Edits go through the property objects built in
 * initProperties, which keep the event flag and the date field reference in step: a non-empty date
 * field switches the event flag on, and switching the flag off disables and clears the date field.
 * Field queries are routed by scope in doGetFields to walkers over rootFields, and dotted field
 * ids are resolved one segment at a time. The date field and the custom icon are each resolved
 * lazily and cached until their id changes. validate accepts the entity only when the name,
 * fields, filters and keys pass its checks.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.CustomIcon;
import com.jalvelio.platform.core.icon.CustomIconRegistry;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.node.element.html.HtmlViewGroup;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.element.presentation.PresentationGroup;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.lang.FilterGroup;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Icon;

@ClassId( "Entity" )
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Entity_16x16.gif",
        children = {
                @Child(
                        classId = "EntityFieldGroup",
                        editable = false
                ),
                @Child(
                        classId = "FilterGroup",
                        editable = false
                ),
                @Child(
                        classId = "RelationGroup",
                        editable = false
                ),
                @Child(
                        classId = "HtmlViewGroup",
                        editable = false
                ),
                @Child(
                        classId = "PresentationGroup",
                        editable = false
                )
        }
)
public final class Entity extends AbstractElement implements Element, DocumentedNode
{
    // Property ids passed to getProperties().getById, so that the public setters run the same
    // property code as editor changes.
    public static final String PROP_EVENT = "event";
    public static final String PROP_DATE_FIELD_ID = "dateFieldId";
    public static final String PROP_CUSTOM_ICON_ID = "customIconId";
    // Characters that validate rejects anywhere in the entity name.
    private static final char[] INVALID_NAME_CHARS = new char[] {'(', ')', '[', ']', '{', '}', '.', ','};

    // Backing value of the event property; when it becomes false, the date field property is
    // disabled and emptied.
    private boolean event;
    // Dotted path of a field in this entity, resolved through getFieldById; empty means no date
    // field.
    private String dateFieldId;
    private String customIconId;
    // Lazily looked up from CustomIconRegistry by getCustomIcon and reset to null whenever
    // customIconId changes.
    private CustomIcon customIcon;
    private String notes;

    // The field walkers, doGetFieldById and validate read rootFields without a null check, so it
    // must be set before any of them runs.
    @ChildNode( EntityFieldGroup.class )
    private EntityFieldGroup rootFields;
    @ChildNode( FilterGroup.class )
    private FilterGroup filters;
    @ChildNode( RelationGroup.class )
    private RelationGroup relations;
    @ChildNode( HtmlViewGroup.class )
    private HtmlViewGroup htmlViews;
    @ChildNode( PresentationGroup.class )
    private PresentationGroup presentations;
    // Used only when isOptimized() is true; both the date field id setter and initOptimized reset
    // it to null.
    private ElementField cachedDateField;

    @Override
    protected void initProperties()
    {
        // The base properties are registered first; this method then appends its own properties
        // after them.
        super.initProperties();
        Property prop = null;
        prop = new Property( PROP_EVENT, PropertyType.FLAG, Boolean.FALSE )
        {
            protected Object doGetValue()
            {
                return event;
            }

            protected void doSetValue( Object newValue )
            {
                event = (Boolean) newValue;

                // The date field property is added after this one, so it can still be missing
                // here; the null check then skips the coupling.
                Property dataFieldProp = getProperties().getById( PROP_DATE_FIELD_ID );

                if( dataFieldProp != null )
                {
                    if( event )
                    {
                        dataFieldProp.setEnabled( true );
                    }
                    else
                    {
                        // Disabling before clearing matters: the cleared value is empty, so the
                        // date field setter does not turn the event back on.
                        dataFieldProp.setEnabled( false );
                        dataFieldProp.setValue( "" );
                    }
                }
            }
        };
        prop.setName( CoreBundle.getString( "Entity.PROP_EVENT" ) );
        getProperties().add( prop );

        prop = new Property( PROP_DATE_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "" )
        {
            protected Object doGetValue()
            {
                return dateFieldId;
            }

            protected void doSetValue( Object newValue )
            {
                // Also resets the cache, so getDateField resolves the new path on its next call
                // instead of returning the old field.
                dateFieldId = (String) newValue;
                cachedDateField = null;

                // A non-empty id turns the event on. For example, with event false, setting "due"
                // calls setEvent(true), which enables this property. The reverse call does not
                // loop, because the event setter only changes the enabled state of this property.
                if( dateFieldId != null && !dateFieldId.isEmpty() && !event )
                {
                    setEvent( true );
                }
            }

            // Editors receive the resolved field object here, not the stored id string.
            @Override
            public Identifiable getIdentifiableValue()
            {
                return getDateField();
            }
        };
        prop.setName( CoreBundle.getString( "Entity.PROP_DATE_FIELD_ID" ) );
        // Starts disabled; it becomes enabled only when the event flag is set.
        prop.setEnabled( false );
        getProperties().add( prop );

        prop = new Property( PROP_CUSTOM_ICON_ID, PropertyType.IDENTIFIABLE_REFERENCE, "" )
        {
            protected Object doGetValue()
            {
                return customIconId;
            }

            protected void doSetValue( Object newValue )
            {
                customIconId = (String) newValue;
                // Drops the cached icon so the next getCustomIcon looks up the new id.
                customIcon = null;
            }

            @Override
            public Identifiable getIdentifiableValue()
            {
                return getCustomIcon();
            }
        };
        prop.setName( CoreBundle.getString( "Entity.PROP_CUSTOM_ICON_ID" ) );
        prop.setRequired( false );
        getProperties().add( prop );

        // The literal "notes" id must match the one used by setNotes.
        prop = new Property( "notes", PropertyType.TEXT, "" )
        {
            protected Object doGetValue()
            {
                return notes;
            }

            protected void doSetValue( Object newValue )
            {
                notes = (String) newValue;
            }
        };
        prop.setName( CoreBundle.getString( "Entity.PROP_NOTES" ) );
        prop.setRequired( false );
        getProperties().add( prop );
    }

    @Override
    protected void initOptimized()
    {
        super.initOptimized();
        // Clears the cache when optimized mode is set up again, so a field resolved earlier is not
        // returned afterwards.
        cachedDateField = null;
    }

    public EntityFieldGroup getFieldGroup()
    {
        return rootFields;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes( String notes )
    {
        getProperties().getById( "notes" ).setValue( notes );
    }

    @Override
    protected ListMap<ElementField> doGetFields( FieldScope scope )
    {
        // Each scope builds a new list, except ROOT, which returns the live rootFields group.
        // Changes to that result change the entity itself.
        switch( scope )
        {
            case ALL:
            {
                ListMap<ElementField> outFields = new ArrayListMap<ElementField>();
                Set<String> usedEntityIds = new HashSet<String>();

                // Seeding the walk with this entity's own id stops a link that points back to this
                // entity from being expanded.
                usedEntityIds.add( getId() );

                doGetChildrenFromFields( rootFields, false, usedEntityIds, outFields );

                return outFields;
            }
            case ROOT_LINK:
            {
                // Only LinkField instances directly in rootFields; nested fields are not searched.
                return doGetLinkFields();
            }
            case LEAF:
            {
                return doGetLeafFields();
            }
            case PERSISTED:
            {
                return doGetPersistedFields();
            }
            case ROOT:
            {
                return rootFields;
            }
            default:
            {
                // Any scope value without a case here fails at run time.
                throw new RuntimeException( "Unsupported FieldScope: " + scope );
            }
        }
    }

    private ListMap<ElementField> doGetPersistedFields()
    {
        ListMap<ElementField> persistedFields = new ArrayListMap<ElementField>();

        // Order of the result: modification date first, then root attributes, then the calculation
        // leaves.
        persistedFields.add( getModificationDateField() );
        persistedFields.addAll( doGetRootAttributes() );
        persistedFields.addAll( doGetLeafCalculations() );

        return persistedFields;
    }

    public HtmlViewGroup getHtmlViews()
    {
        return htmlViews;
    }

    public PresentationGroup getPresentations()
    {
        return presentations;
    }

    private ListMap<ElementField> doGetLeafFields()
    {
        ListMap<ElementField> outFields = new ArrayListMap<ElementField>();
        Set<String> usedEntityIds = new HashSet<String>();

        usedEntityIds.add( getId() );

        // Same walk as the ALL scope, but leafOnly keeps only leaf fields in the output.
        doGetChildrenFromFields( rootFields, true, usedEntityIds, outFields );
        return outFields;
    }

    public FilterGroup getFilters()
    {
        return filters;
    }

    public RelationGroup getRelations()
    {
        return relations;
    }


    private ListMap<ElementField> doGetRootAttributes()
    {
        ListMap<ElementField> rootAttributes = new ArrayListMap<ElementField>();

        for( ElementField field : rootFields )
        {
            // Only direct children of rootFields are checked; non-leaf attributes are added whole,
            // not unfolded.
            if( field instanceof Attribute )
            {
                rootAttributes.add( field );
            }
        }

        return rootAttributes;
    }

    /**
     * Obtém a lista das folhas dos campos de calculo
     *
     * @return the leaf calculation
     */
    private ListMap<ElementField> doGetLeafCalculations()
    {
        ListMap<ElementField> leafCalculations = new ArrayListMap<ElementField>();

        for( ElementField field : rootFields )
        {
            if( field instanceof Calculation )
            {
                if( field.isLeafField() )
                {
                    leafCalculations.add( field );
                }
                else
                {
                    // A non-leaf calculation is opened only one level down: each immediate child
                    // is added, even if that child has children of its own.
                    for( ElementField innerField : field.getChildFields() )
                    {
                        leafCalculations.add( innerField );
                    }
                }
            }
        }

        return leafCalculations;
    }

    @Override
    protected ElementField doGetFieldById( String id )
    {
        // Ids are dot paths. The first token is looked up among the root fields, and each later
        // token is looked up in the parent's children under the parent id plus "." plus the token.
        // For example, "addr.street" finds root "addr" and then the child "addr.street".
        StringTokenizer idTokenizer = new StringTokenizer( id, "." );

        if( idTokenizer.hasMoreTokens() )
        {
            String firstId = idTokenizer.nextToken();
            ElementField firstField  = rootFields.getById( firstId );

            // Stops at the first token when it is the only one or when no root field matches it. A
            // missing root field gives null.
            if( !idTokenizer.hasMoreElements() || firstField == null )
            {
                return firstField;
            }
            else
            {
                return getFieldByIdTokenizer( firstField, idTokenizer );
            }
        }
        else
        {
            // This branch runs when the id has no tokens, such as "" or "...", so the whole string
            // is looked up directly.
            return rootFields.getById( id );
        }
    }

    private ElementField getFieldByIdTokenizer( ElementField field, StringTokenizer idTokenizer )
    {
        String nextId = idTokenizer.nextToken();
        // A child is found only when its id is exactly its parent's id, a dot and the next token.
        ElementField nextField  = field.getChildFields().getById( field.getId() + "." + nextId );

        // Any missing segment returns null at once, without reading the remaining tokens.
        if( !idTokenizer.hasMoreElements() || nextField == null )
        {
            return nextField;
        }
        else
        {
            return getFieldByIdTokenizer( nextField, idTokenizer );
        }
    }

    private void doGetChildrenFromFields( ListMap<ElementField> fields, boolean leafOnly, Set<String> ancestorEntityIds, ListMap<ElementField> outChildren )
    {
        //Percorre recursivamente os fields recebidos, obtendo todos os fields filhos.
        //O ancestorEntityIds guarda as entidades ja visitadas no caminho, evitando
        //loop quando existe uma referencia circular entre Entidades
        for( ElementField field : fields )
        {
            // The walk is depth first. With leafOnly false, a non-leaf field is output before its
            // descendants.
            if( field.isLeafField() )
            {
                outChildren.add( field );
            }
            else
            {
                boolean isCircularRef = false;
                String linkedElementId = null;

                if ( field instanceof LinkField )
                {
                    LinkField linkField = (LinkField) field;

                    if( linkField.getLinkedElement() != null )
                    {
                        linkedElementId = linkField.getLinkedElement().getId();

                        // Only a LinkField with a linked element can be circular. For example, if
                        // A links to B and B links back to A, walking from A gives the set {A, B}
                        // inside B, so B's link to A is skipped: it is neither output nor opened.
                        if( ancestorEntityIds.contains( linkedElementId ) )
                        {
                            isCircularRef = true;
                        }
                    }
                }

                if( !isCircularRef )
                {
                    if( !leafOnly )
                    {
                        // Fields whose type is UNDEFINED are left out of the output, but their
                        // children are still walked.
                        if( field.getFieldType() != FieldType.UNDEFINED )
                        {
                            outChildren.add( field );
                        }
                    }

                    // Each branch gets its own copy, so the set holds only the links on the
                    // current path. An entity reached through two sibling links is expanded under
                    // both.
                    Set<String> childAncestorEntityIds = new HashSet<String>( ancestorEntityIds );

                    if( linkedElementId != null )
                    {
                        childAncestorEntityIds.add( linkedElementId );
                    }

                    doGetChildrenFromFields( field.getChildFields(), leafOnly, childAncestorEntityIds, outChildren );
                }
            }
        }
    }

    public boolean isEvent()
    {
        return event;
    }

    public void setEvent( boolean event )
    {
        // Goes through the property, so turning the event off also clears the date field.
        getProperties().getById( PROP_EVENT ).setValue( event );
    }

    @Override
    public void validate() throws InvalidNodeException
    {
        super.validate();
        // The entity stays marked invalid unless every check below passes; any exception leaves it
        // invalid.
        setValid( false );

        // Validar caracteres inválidos
        String name = getName();

        // Every character of the name is compared with each forbidden character, and the first
        // match found is the one reported.
        for( int i = 0; i < name.length(); i++ )
        {
            for( int j = 0; j < INVALID_NAME_CHARS.length; j++ )
            {
                if( name.charAt( i ) == INVALID_NAME_CHARS[j] )
                {
                    throwInvalidPropertyValue( getProperties().getById( "name" ), CoreBundle.getString( "Entity.MESSAGE_VALIDATE_CHARACTER_FORBIDEN", INVALID_NAME_CHARS[j] ) );
                }
            }
        }

        // Validar fields da entidade
        if( rootFields.size() == 0 )
        {
            throw new InvalidNodeException( this, CoreBundle.getString( "Entity.MESSAGE_VALIDATE_AT_LEAST_ONE_FIELD", getName() ) );
        }

        // Names and persistence names must be unique only among root fields; nested fields are not
        // compared. The error points at the second field that uses the name.
        HashSet<String> nameSet = new HashSet<String>();
        HashSet<String> persistenceNameSet = new HashSet<String>();

        for( ElementField field : rootFields )
        {
            if( nameSet.contains( field.getName() ) )
            {
                throw new InvalidNodeException( field, CoreBundle.getString( "Entity.MESSAGE_VALIDATE_ENTITY_FIELDS_HAVE_SAME_NAME", getName(), field.getName() ) );
            }
            nameSet.add( field.getName() );

            if( persistenceNameSet.contains( field.getPersistenceName() ) )
            {
                throw new InvalidNodeException( field, CoreBundle.getString( "Entity.MESSAGE_VALIDATE_ENTITY_FIELDS_HAVE_SAME_PERSISTENCE_NAME", getName(), field.getPersistenceName() ) );
            }
            persistenceNameSet.add( field.getPersistenceName() );
        }

        // Validar filtros da entidade.
        nameSet.clear();

        for( Filter filter : filters )
        {
            if( nameSet.contains( filter.getName() ) )
            {
                throw new InvalidNodeException( this, CoreBundle.getString( "Entity.MESSAGE_VALIDATE_ENTITY_FILTERS_HAVE_SAME_NAME", getName(), filter.getName() ) );
            }

            nameSet.add( filter.getName() );
        }

        // Validar presença de chaves.
        boolean hasKeyField = false;

        // At least one root field must report isKey().
        for( ElementField field : rootFields )
        {
            if( field.isKey() )
            {
                hasKeyField = true;
                break;
            }
        }

        if( !hasKeyField )
        {
            throw new InvalidNodeException( this, CoreBundle.getString( "Entity.MESSAGE_VALIDATE_ENTITY_AT_LEAS_ONE_KEY", getName() ) );
        }

        // Reached only when no check above threw.
        setValid( true );
    }

    public CustomIcon getCustomIcon()
    {
        // An empty id means no icon. If the registry lookup yields null, customIcon stays null and
        // the next call looks it up again.
        if( customIcon == null && !customIconId.isEmpty() )
        {
            customIcon = CustomIconRegistry.get( customIconId );
        }

        return customIcon;
    }

    public void setCustomIcon( CustomIcon customSmallIcon )
    {
        if( customSmallIcon != null )
        {
            // A null icon is stored as an empty id.
            getProperties().getById( PROP_CUSTOM_ICON_ID ).setValue( customSmallIcon.getId() );
        }
        else
        {
            getProperties().getById( PROP_CUSTOM_ICON_ID ).setValue( "" );
        }
    }

    @Override
    public Icon getIcon( IconType iconType )
    {
        // getCustomIcon fills the customIcon field, so reading that field on the next line uses
        // the same lookup.
        if( getCustomIcon() != null )
        {
            return customIcon.getIcon( iconType );
        }
        else
        {
            return super.getIcon( iconType );
        }
    }

    @Override
    public String getIconPath( IconType iconType )
    {
        if ( getCustomIcon() != null )
        {
            return customIcon.getIconPath( iconType );
        }
        else
        {
            return super.getIconPath( iconType );
        }
    }

    @Override
    public List getPossiblePropertyValues( String propertyId )
    {
        // The date field and custom icon properties get their choices from this class; all other
        // properties go to the superclass.
        if( PROP_DATE_FIELD_ID.equals( propertyId ) )
        {
            return getPossibleDateFieldValues();
        }
        if( PROP_CUSTOM_ICON_ID.equals( propertyId ) )
        {
            return getPossibleCustomIconValues();
        }
        else
        {
            return super.getPossiblePropertyValues( propertyId );
        }
    }

    private ListMap<ElementField> doGetLinkFields()
    {
        ListMap<ElementField> linkFields = new ArrayListMap<ElementField>();

        for( ElementField field : rootFields )
        {
            if( field instanceof LinkField )
            {
                linkFields.add( field );
            }
        }

        return linkFields;
    }

    /**
     * Obtém a lista de possíveis campos data
     *
     * @return Obtém a lista de possíveis campos data
     */
    public ListMap<ElementField> getPossibleDateFieldValues()
    {
        ListMap<ElementField> possibleFields = new ArrayListMap<ElementField>();

        for( ElementField field : getFields() )
        {
            // The choices are the DATE_TIME fields from getFields(), leaving out the entity's own
            // modification date field.
            if( field.getFieldType() == FieldType.DATE_TIME && !(field instanceof EntityModificationDate) )
            {
                possibleFields.add( field );
            }
        }

        return possibleFields;
    }

    public EntityModificationDate getModificationDateField()
    {
        return rootFields.getModificationDateField();
    }

    public ListMap<CustomIcon> getPossibleCustomIconValues()
    {
        return CustomIconRegistry.getAll();
    }

    public ElementField getDateField()
    {
        // The resolved field is cached only in optimized mode; otherwise the path is resolved
        // again on every call.
        if( isOptimized() )
        {
            if( cachedDateField == null )
            {
                cachedDateField = getFieldById( dateFieldId );
            }

            return cachedDateField;
        }
        else
        {
            return getFieldById( dateFieldId );
        }
    }

    public void setDateField( ElementField dateField ) throws IllegalArgumentException
    {
        if( dateField == null )
        {
            // Null empties the id; the event flag is not changed.
            getProperties().getById( PROP_DATE_FIELD_ID ).setValue( "" );
        }
        else
        {
            // A field that is not DATE_TIME is rejected before any property changes. An accepted
            // field's id also switches the event on, through the property setter.
            if( dateField.getFieldType() != FieldType.DATE_TIME )
            {
                throw new IllegalArgumentException( "The dateField must be of type '" + FieldType.DATE_TIME + "'" );
            }

            getProperties().getById( PROP_DATE_FIELD_ID ).setValue( dateField.getId() );
        }
    }

    protected Node upgradeChildNode( Node childNode )
    {
        // A ViewGroup child is split into the two new child groups. It returns null, as does the
        // Exibition branch.
        if( childNode instanceof ViewGroup )
        {
            ViewGroup viewGroup = (ViewGroup) childNode;

            // The loop below adds to htmlViews and presentations, so these two groups must be
            // added first.
            getChildren().add( new HtmlViewGroup() );
            getChildren().add( new PresentationGroup() );

            for( View view : viewGroup )
            {
                if( view instanceof HtmlView )
                {
                    htmlViews.add( (HtmlView) view );
                }
                else if( view instanceof PresentationView )
                {
                    PresentationView dataView = (PresentationView) view;
                    // Each PresentationView is wrapped in a new Presentation that takes the view's
                    // id and name. The view then gets a fresh random id so the two do not share
                    // one. For example, a view with id "v1" yields presentation "v1" and a view
                    // with a new id. Views of any other kind are not carried over.
                    Presentation presentation = new Presentation();
                    presentation.setId( dataView.getId() );
                    presentation.setName( dataView.getName() );

                    dataView.setId( NodeUtil.getNewRandomId() );
                    presentation.getViews().add( dataView );

                    presentations.add( presentation );
                }
            }

            return null;
        }
        else if( childNode instanceof Exibition )
        {
            Exibition exibition = (Exibition) childNode;

            // An Exibition already holds both groups, so they are added as children unchanged.
            getChildren().add( exibition.getHtmlViews() );
            getChildren().add( exibition.getPresentations() );

            return null;
        }
        else
        {
            return super.upgradeChildNode( childNode );
        }
    }
}
