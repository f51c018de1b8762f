/*
 * Configures a picture comparison between a reference album and another album of the same element,
 * and exposes it as element fields: a reference picture, a compared picture, a total score and the
 * comparison children. Each setting is a Property whose doSetValue writes a backing field, and the
 * public setters go through those properties so their side effects run. Changing the reference
 * album removes all comparisons and resets the per-type caches, while changing the compared album
 * clears each comparison's compared field. Albums are resolved from the node registry, cached only
 * while optimized, and feed the editor helpers that offer fitting reference fields and operators.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.AbstractElement;
import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NodeSpecification(
        name = "Comparador de Fotografias",
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/PictureComparator_16x16.gif",
        children = {
    @Child(classId = "PictureFieldComparisonGroup", editable = false),
    @Child(classId = "PictureComparatorScoringFilterGroup", editable = false)
}
)
@Deprecated
public final class PictureComparator extends AbstractElement implements Element, Task {

    // Property ids; the setters and getPossiblePropertyValues look properties up by these ids.
    public static final String PROP_COMPARED_ALBUM_ID = "comparedAlbumId";
    public static final String PROP_REFERENCE_ALBUM_ID = "referenceAlbumId";
    public static final String PROP_MAX_REFERENCE_PICTURE_COUNT = "maxReferencePictureCount";
    public static final String PROP_MINIMUM_SCORE = "minimumScore";
    public static final String PROP_MAX_RESULTS_COUNT_BY_PICTURE = "maxResultsCountByPicture";
    public static final String PROP_MAX_TOTAL_RESULTS_COUNT = "maxTotalResultsCount";

    // Default values given to each number property when it is created in initProperties.
    private static final int DEFAULT_MAX_REFERENCE_PICTURE_COUNT    = 2000;
    private static final int DEFAULT_MAX_RESULTS_COUNT_BY_PICTURE   = 10;
    private static final int DEFAULT_MAX_TOTAL_RESULTS_COUNT        = 100000;
    private static final int DEFAULT_MINIMUM_SCORE                  = 10;

    // Album ids are resolved through the node registry on each get; setReferenceAlbum and
    // setComparedAlbum store an empty string when given null.
    private String referenceAlbumId;
    private String comparedAlbumId;
    // Limits and the minimum score for recording a result, each written only through its
    // property's doSetValue.
    private int maxReferencePictureCount;
    private int    minimumScore;
    private int    maxResultsCountByPicture;
    private int    maxTotalResultsCount;
    
    // Fixed root fields built in the constructor; their ids also begin the ids of their child
    // fields, which doGetFieldById uses to route lookups.
    private ReferencePictureField referencePictureField;
    private ComparedPictureField comparedPictureField;
    private PictureComparatorScoreField scoreField;
    @ChildNode(PictureFieldComparisonGroup.class)
    private PictureFieldComparisonGroup comparisons;
    @ChildNode(PictureComparatorScoringFilterGroup.class)
    private PictureComparatorScoringFilterGroup scoringFilters;

    // Resolved albums kept only while optimized; initOptimized and the album properties set them
    // back to null so the next get resolves again.
    private Album cachedReferenceAlbum;
    private Album cachedComparedAlbum;
    // Per-FieldType answers for the editor helpers, filled on first request and replaced with
    // empty maps each time the reference album is set, because the fitting fields depend on that
    // album's element.
    private Map<FieldType, List<ElementField>> referenceFieldsByFieldType;
    private Map<FieldType, List<PictureFieldComparison.ComparisonOperator>> comparisonsByFieldType;

    // Builds the three root fields with fixed ids, names and persistence names; these ids are
    // exactly what doGetFieldById compares against.
    public PictureComparator() {
        comparedPictureField = new ComparedPictureField(this);
        comparedPictureField.setId("ComparedPicture");
        comparedPictureField.setName("Fotografia Comparada");
        comparedPictureField.setPersistenceName("COMPARED_PICTURE");
        
        referencePictureField = new ReferencePictureField(this);
        referencePictureField.setId("ReferencePicture");
        referencePictureField.setName("Fotografia de Referência");
        referencePictureField.setPersistenceName("REFERENCE_PICTURE");
        
        scoreField = new PictureComparatorScoreField(this);
        scoreField.setId("Score");
        scoreField.setName("Pontuação Total");
        scoreField.setPersistenceName("PONTUACAO");
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        
        // Setting the reference album also drops the cached album, starts fresh per-type caches
        // and clears every comparison, so nothing chosen against the previous album remains.
        prop = new Property(PROP_REFERENCE_ALBUM_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return referenceAlbumId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                referenceAlbumId = (String) newValue;
                cachedReferenceAlbum = null;
                referenceFieldsByFieldType = new HashMap<FieldType, List<ElementField>>();
                comparisonsByFieldType = new HashMap<FieldType, List<PictureFieldComparison.ComparisonOperator>>();
                if ( comparisons != null ) {
                    comparisons.clear();
                }
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getReferenceAlbum();
            }

        };
        prop.setName("Álbum de referência");
        getProperties().add(prop);
        
        // Setting the compared album keeps the comparisons but sets each one's compared field to
        // null, leaving them to be pointed at fields of the new album.
        prop = new Property(PROP_COMPARED_ALBUM_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return comparedAlbumId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                comparedAlbumId = (String) newValue;
                cachedComparedAlbum = null;
                if ( comparisons != null ) {
                    for ( PictureFieldComparison att : comparisons ) {
                        att.setComparedField(null);
                    }
                }
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getComparedAlbum();
            }

        };
        prop.setName("Álbum a ser comparado");
        getProperties().add(prop);

        // Each number property casts its new value to Integer, so a value of any other type fails
        // with ClassCastException.
        prop = new Property(PROP_MAX_REFERENCE_PICTURE_COUNT, PropertyType.NUMBER, DEFAULT_MAX_REFERENCE_PICTURE_COUNT) {
            @Override
            protected Object doGetValue() {
                return maxReferencePictureCount;
            }
            @Override
            protected void doSetValue(Object newValue) {
                maxReferencePictureCount = (Integer) newValue;
            }
        };
        prop.setName("Número máximo de fotografias no Álbum de Referência");
        getProperties().add(prop);
        
        prop = new Property(PROP_MINIMUM_SCORE, PropertyType.NUMBER, DEFAULT_MINIMUM_SCORE) {
            @Override
            protected Object doGetValue() {
                return minimumScore;
            }
            @Override
            protected void doSetValue(Object newValue) {
                minimumScore = (Integer) newValue;
            }
        };
        prop.setName("Pontuação mínima para se gravar o resultado");
        getProperties().add(prop);

        prop = new Property(PROP_MAX_RESULTS_COUNT_BY_PICTURE, PropertyType.NUMBER, DEFAULT_MAX_RESULTS_COUNT_BY_PICTURE) {
            @Override
            protected Object doGetValue() {
                return maxResultsCountByPicture;
            }
            @Override
            protected void doSetValue(Object newValue) {
                maxResultsCountByPicture = (Integer) newValue;
            }
        };
        prop.setName("Número máximo de resultados por fotografia");
        getProperties().add(prop);
        
        prop = new Property(PROP_MAX_TOTAL_RESULTS_COUNT, PropertyType.NUMBER, DEFAULT_MAX_TOTAL_RESULTS_COUNT) {
            @Override
            protected Object doGetValue() {
                return maxTotalResultsCount;
            }
            @Override
            protected void doSetValue(Object newValue) {
                maxTotalResultsCount = (Integer) newValue;
            }
        };
        prop.setName("Número máximo de resultados no total");
        getProperties().add(prop);

    }

    // Clearing both caches here makes the album getters fetch current nodes once after
    // optimization starts and then reuse them.
    @Override
    protected void initOptimized() {
        super.initOptimized();
        cachedReferenceAlbum = null;
        cachedComparedAlbum = null;
    }
    
    // The three exact root-id checks come before the prefix checks, because each root id is also a
    // prefix of itself and would otherwise be passed to getChildFieldById.
    @Override
    protected PictureComparatorField doGetFieldById(String id) {
        // procurando id de field raiz
        if ( id.equals(referencePictureField.getId()) ) {
            return referencePictureField;
        }
        if ( id.equals(comparedPictureField.getId()) ) {
            return comparedPictureField;
        }
        if ( id.equals(scoreField.getId()) ) {
            return scoreField;
        }
        // procurando id de child field de UsedPictureField
        if ( id.startsWith(referencePictureField.getId()) ) {
            return referencePictureField.getChildFieldById(id);
        }
        if ( id.startsWith(comparedPictureField.getId()) ) {
            return comparedPictureField.getChildFieldById(id);
        }

        // Any id not matched above is looked up among the comparison children.
        return comparisons.getById(id);
    }

    // Each scope builds a new list and wraps it as unmodifiable; ROOT and PERSISTED hold the same
    // fields, LEAF is filtered from ALL, ROOT_LINK holds just the two picture fields, and any
    // other scope throws.
    @Override
    protected ListMap<ElementField> doGetFields(FieldScope scope) {
        switch (scope) {
            case ALL:
                return ListMaps.unmodifiableListMap(doGetAllFields());
            case LEAF:
                return ListMaps.unmodifiableListMap(ElementFieldUtil.getLeafFields(doGetAllFields()));
            case ROOT:
                return ListMaps.unmodifiableListMap(doGetRootFields());
            case PERSISTED:
                return ListMaps.unmodifiableListMap(doGetPersistedFields());
            case ROOT_LINK:
                return ListMaps.unmodifiableListMap(doGetElementRefFields());
            default:
                throw new RuntimeException("Unsupported FieldScope: " + scope.toString());
        }
    }

    // Each picture field is followed by its child fields, then the score and comparisons, so only
    // ALL and LEAF reach the wrapped picture fields.
    private ListMap<ElementField> doGetAllFields() {
        ListMap<ElementField> fields = new ArrayListMap<ElementField>();
        fields.add(referencePictureField);
        fields.addAll(referencePictureField.getChildFields());
        fields.add(comparedPictureField);
        fields.addAll(comparedPictureField.getChildFields());
        fields.add(scoreField);
        fields.addAll(comparisons);
        return fields;
    }

    private ListMap<ElementField> doGetPersistedFields() {
        ListMap<ElementField> fields = new ArrayListMap<ElementField>();
        fields.add(referencePictureField);
        fields.add(comparedPictureField);
        fields.add(scoreField);
        fields.addAll(comparisons);
        return fields;
    }

    private ListMap<ElementField> doGetRootFields() {
        ListMap<ElementField> fields = new ArrayListMap<ElementField>();
        fields.add(referencePictureField);
        fields.add(comparedPictureField);
        fields.add(scoreField);
        fields.addAll(comparisons);
        return fields;
    }

    private ListMap<ElementField> doGetElementRefFields() {
        ListMap<ElementField> fields = new ArrayListMap<ElementField>();
        fields.add(referencePictureField);
        fields.add(comparedPictureField);
        return fields;
    }

    public ReferencePictureField getReferencePictureField() {
        return referencePictureField;
    }

    public ComparedPictureField getComparedPictureField() {
        return comparedPictureField;
    }
    
    public PictureFieldComparisonGroup getComparisons() {
        return comparisons;
    }

    public PictureComparatorScoreField getScoreField() {
        return scoreField;
    }
    
    public int getMinimumScore() {
        return minimumScore;
    }

    // Writes through the property instead of the field so the property's set path runs; the
    // matching getter reads the field directly.
    public void setMinimumScore(int minimumScore) {
        getProperties().getById(PROP_MINIMUM_SCORE).setValue(minimumScore);
    }

    public int getMaxReferencePictureCount() {
        return maxReferencePictureCount;
    }

    public void setMaxReferencePictureCount(int maxReferencePictureCount) {
        getProperties().getById(PROP_MAX_REFERENCE_PICTURE_COUNT).setValue(maxReferencePictureCount);
    }
    
    public int getMaxResultsCountByPicture() {
        return maxResultsCountByPicture;
    }

    public void setMaxResultsCountByPicture(int maxResultsCountByPicture) {
        getProperties().getById(PROP_MAX_RESULTS_COUNT_BY_PICTURE).setValue(maxResultsCountByPicture);
    }
    
    public int getMaxTotalResultsCount() {
        return maxTotalResultsCount;
    }

    public void setMaxTotalResultsCount(int maxTotalResultsCount) {
        getProperties().getById(PROP_MAX_TOTAL_RESULTS_COUNT).setValue(maxTotalResultsCount);
    }

    // While optimized the registry is asked once and the result reused; otherwise every call asks
    // the registry again.
    public Album getReferenceAlbum() {
        if ( isOptimized() ) {
            if ( cachedReferenceAlbum == null ) {
                cachedReferenceAlbum = (Album) getNodeRegistry().getNode(referenceAlbumId);
            }
            return cachedReferenceAlbum;
        } else {
            return (Album)getNodeRegistry().getNode(referenceAlbumId);
        }
    }

    public Album getComparedAlbum() {
        if ( isOptimized() ) {
            if ( cachedComparedAlbum == null ) {
                cachedComparedAlbum = (Album) getNodeRegistry().getNode(comparedAlbumId);
            }
            return cachedComparedAlbum;
        } else {
            return (Album)getNodeRegistry().getNode(comparedAlbumId);
        }
    }

    // Null is stored as an empty id; either branch goes through the property, so comparisons and
    // caches are reset in both cases.
    public void setReferenceAlbum(Album album) {
        if ( album != null ) {

            getProperties().getById(PROP_REFERENCE_ALBUM_ID).setValue( album.getId() );

        } else {

            getProperties().getById(PROP_REFERENCE_ALBUM_ID).setValue("");

        }
    }

    public void setComparedAlbum(Album album) {
        if ( album != null ) {

            getProperties().getById(PROP_COMPARED_ALBUM_ID).setValue( album.getId() );

        } else {

            getProperties().getById(PROP_COMPARED_ALBUM_ID).setValue("");

        }
    }

    // Every Album node in the registry is offered as a possible reference.
    public List getPossibleReferenceAlbums() {
        return getNodeRegistry().getNodes(Album.class);
    }

    // Offers the albums that are not the reference but share its element; with reference A on
    // element X, B on X and C on Y, only B is returned, and with no reference the list is empty.
    public List getPossibleComparedAlbums() {
        if ( getReferenceAlbum() == null ) {
            return Collections.EMPTY_LIST;
        }
        List<Album> albums = new ArrayList<Album>();
        for ( Album album : getNodeRegistry().getNodes(Album.class) ) {
            if ( !album.equals(getReferenceAlbum()) ) {
                if ( album.getElement().equals(getReferenceAlbum().getElement()) ) {
                    albums.add(album);
                }
            }
        }

        return Collections.unmodifiableList(albums);
    }

    // Routes the two album properties to their own option lists and leaves the rest to the
    // superclass.
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if ( propertyId.equals(PROP_REFERENCE_ALBUM_ID) ) {
            return getPossibleReferenceAlbums();
        }
        if ( propertyId.equals(PROP_COMPARED_ALBUM_ID) ) {
            return getPossibleComparedAlbums();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    // Empty when either album or the field is missing; otherwise the reference element's fields
    // are filtered by the compared field's type and the result is cached under that type, so later
    // calls for the same type reuse it.
    public List<ElementField> getPossibleReferenceFieldsForComparedField(ElementField comparedField) {
        if ( getReferenceAlbum() == null ||
             comparedField         == null ||
             getComparedAlbum()    == null ) {
            return Collections.emptyList();
        }
        List<ElementField> referenceFields = referenceFieldsByFieldType.get(comparedField.getFieldType());
        if ( referenceFields == null ) {

            referenceFields = new ArrayList<ElementField>();
            for ( ElementField pictureField : getReferenceAlbum().getElement().getFields() ) {
                // Numeric types accept one another (a SMALLINT compared field is offered NUMBER,
                // BIGINT and SMALLINT reference fields), the other listed types need an exact
                // match, and an unlisted type throws only when the reference element has at least
                // one field.
                switch (comparedField.getFieldType()) {
                    case BIGINT:
                    case NUMBER:
                    case SMALLINT:
                        if ( pictureField.getFieldType() == FieldType.NUMBER   ||
                             pictureField.getFieldType() == FieldType.BIGINT   ||
                             pictureField.getFieldType() == FieldType.SMALLINT ) {
                            referenceFields.add(pictureField);
                        }
                        break;
                    case BOOLEAN:
                    case OBJECT:
                    case STRING:
                    case DATE_TIME:
                        if ( comparedField.getFieldType() == pictureField.getFieldType() ) {
                            referenceFields.add(pictureField);
                        }
                        break;
                    default:
                        throw new RuntimeException("Unsupported field type: " + comparedField.getFieldType().toString());
                }
            }
            referenceFields = Collections.unmodifiableList(referenceFields);
            referenceFieldsByFieldType.put(comparedField.getFieldType(), referenceFields);
        }
        return referenceFields;
    }

    // Offers operators by compared field type, cached per type: numbers and DATE_TIME get all six,
    // BOOLEAN, OBJECT and STRING only EQUALS and NOT_EQUALS, and any other type throws.
    public List<PictureFieldComparison.ComparisonOperator> getPossibleComparisonsForComparedField(ElementField comparedField) {
        if ( getComparedAlbum() == null ||
             comparedField      == null ) {
            return Collections.emptyList();
        }
        List<PictureFieldComparison.ComparisonOperator> possibleComparisons = comparisonsByFieldType.get(comparedField.getFieldType());
        if ( possibleComparisons == null ) {
            possibleComparisons = new ArrayList<PictureFieldComparison.ComparisonOperator>();
            switch (comparedField.getFieldType()) {
                case BIGINT:
                case NUMBER:
                case SMALLINT:
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.EQUALS);
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.NOT_EQUALS);
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.GREATER_THAN);
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.GREATER_THAN_OR_EQUALS);
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.LESS_THAN);
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.LESS_THAN_OR_EQUALS);
                    break;
                case BOOLEAN:
                case OBJECT:
                case STRING:
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.EQUALS);
                    possibleComparisons.add(PictureFieldComparison.ComparisonOperator.NOT_EQUALS);
                    break;
                case DATE_TIME:
                        possibleComparisons.add(PictureFieldComparison.ComparisonOperator.EQUALS);
                        possibleComparisons.add(PictureFieldComparison.ComparisonOperator.NOT_EQUALS);
                        possibleComparisons.add(PictureFieldComparison.ComparisonOperator.GREATER_THAN);
                        possibleComparisons.add(PictureFieldComparison.ComparisonOperator.GREATER_THAN_OR_EQUALS);
                        possibleComparisons.add(PictureFieldComparison.ComparisonOperator.LESS_THAN);
                        possibleComparisons.add(PictureFieldComparison.ComparisonOperator.LESS_THAN_OR_EQUALS);
                        break;
                default:
                    throw new RuntimeException("Unsupported field type: " + comparedField.getFieldType().toString());
            }
            possibleComparisons = Collections.unmodifiableList(possibleComparisons);
            comparisonsByFieldType.put(comparedField.getFieldType(), possibleComparisons);
        }
        return possibleComparisons;
    }

    // Marks the node invalid before checking, so a thrown exception leaves it invalid; it becomes
    // valid only when no two comparisons share a name and none share a persistence name.
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        setValid(false);

        Set<String> names = new HashSet<String>();
        for ( PictureFieldComparison att : comparisons ) {
            if ( names.contains(att.getName()) ) {
                throw new InvalidNodeException(this, "Dois atributos não podem ter a mesma definição de campos e operador.\nAtributo: '"+att.getName()+"'");
            }
            names.add(att.getName());
        }

        names.clear();
        // Persistence names are checked in a separate pass, so two comparisons with different
        // names but the same persistence name are still rejected.
        for ( PictureFieldComparison att : comparisons ) {
            if ( names.contains(att.getPersistenceName()) ) {
                throw new InvalidNodeException(this, "Dois atributos não podem ter a mesma definição de campos e operador.\nAtributo: '"+att.getName()+"'");
            }
            names.add(att.getPersistenceName());
        }

        
        setValid(true);

    }

    @Override
    public ListMap<Filter> getFilters() {
        return ListMaps.emptyListMap();
    }

    @Override
    public ElementField getModificationDateField() {
        return null;
    }

    public PictureComparatorScoringFilterGroup getScoringFilters() {
        return scoringFilters;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    
}
