/*
 * Supplies the shared rename table and ignore list that XML providers use when reading saved
 * metadata. The static map upgradedXmlTagNames pairs an obsolete tag name with the name that
 * replaces it, and subclasses consult it when a tag is not found under its own name;
 * ModelXmlProvider does this when it creates nodes. isIgnoredXmlTag adds four discontinued tags to
 * whatever the parent provider already ignores. Both collections are filled once during class
 * initialization and are shared by every instance and subclass.
 */
package com.jalvelio.platform.core.xml;

import com.jalvelio.platform.util.xml.ClassIdSupportedXmlProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provedor XML base que mapeia nomes de tags obsoletos para os nomes atuais
 * e ignora tags descontinuadas.
 */
public abstract class AbstractMetaDataXmlProvider extends ClassIdSupportedXmlProvider {

    /**
     * Several old names can lead to the same new name: EntityFilter and PictureFilter both become
     * Filter, and HtmlVisualization and HtmlPresentation both become HtmlView. ModelXmlProvider
     * looks a tag up here once and does not look up the result again. So if a current name is ever
     * renamed, every old name must point straight at the final one.
     */
    public static final Map<String, String> upgradedXmlTagNames = new HashMap<>();

    static {
        upgradedXmlTagNames.put("ExpressionPart", "FunctionPart");
        upgradedXmlTagNames.put("NumericLookupSource", "GroupLookupSource");
        upgradedXmlTagNames.put("EntityFilter", "Filter");
        upgradedXmlTagNames.put("PictureFilter", "Filter");
        upgradedXmlTagNames.put("EntityFilterGroup", "FilterGroup");
        upgradedXmlTagNames.put("PictureFilterGroup", "FilterGroup");
        upgradedXmlTagNames.put("VisualizationGroup", "ViewGroup");
        upgradedXmlTagNames.put("HtmlVisualization", "HtmlView");
        upgradedXmlTagNames.put("JdbcViewTable", "JdbcSubsetTable");
        upgradedXmlTagNames.put("DerbyEmbeddedJdbcConnection", "EmbeddedDerbyJdbcConnection");
        upgradedXmlTagNames.put("ElementScorer", "RuleScorer");
        upgradedXmlTagNames.put("ElementScoringFilter", "ScoreRule");
        upgradedXmlTagNames.put("ElementScoringFilterGroup", "ScoreRuleGroup");
        upgradedXmlTagNames.put("FieldCalculator", "FieldCreator");
        upgradedXmlTagNames.put("DataReduction", "KeyDataReduction");
        upgradedXmlTagNames.put("EstimateOperation", "ValueLookupRule");
        upgradedXmlTagNames.put("LookupsCalculator", "FieldsCalculator");
        upgradedXmlTagNames.put("HtmlPresentation", "HtmlView");
        upgradedXmlTagNames.put("DatabaseConnection", "ExternalDatabaseConnection");
        upgradedXmlTagNames.put("Expression", "CalculatedValue");
        upgradedXmlTagNames.put("ExpressionField", "ValueDynamicField");
        upgradedXmlTagNames.put("RegexReplaceFunction", "ReplaceFunction");
        upgradedXmlTagNames.put("HtmlExclusionFilter", "HtmlExclusionRule");
        upgradedXmlTagNames.put("HtmlStyledFilter", "HtmlStyleRule");
        upgradedXmlTagNames.put("DataStepFieldRef", "FieldReference");
        upgradedXmlTagNames.put("ChartSeries", "ColorChartSeries");
        upgradedXmlTagNames.put("ChartView", "ChartGrid");
        upgradedXmlTagNames.put("DateTimeIntervalFunction", "TimeIntervalFunction");
        // These three entries rename the old data input tags to names with an Old prefix, so they
        // are not merged into a differently named current type.
        upgradedXmlTagNames.put("ElementDataInput", "OldElementDataInput");
        upgradedXmlTagNames.put("ElementDataInputState", "OldElementDataInputState");
        upgradedXmlTagNames.put("JdbcDataInput", "OldJdbcDataInput");
    }

    /**
     * A tag is skipped only on an exact, case-sensitive match, because HashSet.contains compares
     * the whole string.
     */
    private static final Set<String> ignoredXmlTags = new HashSet<>(
            Arrays.asList(
                    "GoogleMapsConfiguration",
                    "PictureComparator",
                    "ProcessorConnectionsVerifier",
                    "OdbcJdbcConnection"
            )
    );

    @Override
    public boolean isIgnoredXmlTag(String tagName) {
        // The local set is checked first and the parent rule after it, so a tag is ignored if
        // either one lists it. Dropping the super call would stop skipping the tags the parent
        // provider knows about.
        return ignoredXmlTags.contains(tagName) || super.isIgnoredXmlTag(tagName);
    }
}
