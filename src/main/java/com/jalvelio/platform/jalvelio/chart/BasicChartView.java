/*
 * Shared base for the chart views. It loads the D3 library, two plugin scripts, a locale script
 * and the common CSS once per class load, and createHtml assembles the HTML shell that each
 * concrete view starts from. Each instance gets a random div id, which createHtml both publishes
 * to scripts as main_div_id and sets on the body's div, so drawing code can locate its container.
 * Subclasses call createHtml first. They then build their script body with getJsonSeries,
 * setColorPalette and defineXScaleType.
 */
package com.jalvelio.platform.jalvelio.chart;

import com.google.gson.Gson;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.jalvelio.chart.vo.BarChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartKeyValueVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartSeriesVO;
import com.jalvelio.platform.jalvelio.chart.vo.ChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.LineChartVO;
import com.jalvelio.platform.jalvelio.chart.vo.PieChartVO;
import com.jalvelio.platform.jalvelio.html.HtmlDocument;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public abstract class BasicChartView {
    
    private final ChartVO chartVO;
  
    /**
     * Random for each instance, so two charts on one page get distinct containers. It stays fixed
     * for the instance's lifetime, so repeated createHtml calls reuse the same id.
     */
    private final String divID;
    
    private static final String d3Js;
    private static final String d3LegendJs;
    private static final String d3TipJs;
    private static final String d3TipCss;
    private static final String d3PtBrLocaleJs;
    private static final String chartCommonCss;
    
    static{
        d3Js = HtmlDocument.readResourceFile("d3.min.js");
        d3LegendJs = HtmlDocument.readResourceFile("d3.legend.js");
        d3TipJs = HtmlDocument.readResourceFile("d3.tip.js");
        d3TipCss = HtmlDocument.readResourceFile("d3.tip.css");
        d3PtBrLocaleJs = HtmlDocument.readResourceFile("d3_pt_BR.js");
        chartCommonCss = HtmlDocument.readResourceFile("chartCommon.css");
    }
    
    public BasicChartView(ChartVO chartVO){
        this.chartVO = chartVO;
        divID = "div-" + UUID.randomUUID();
    }
    
    /**
     * Serializes getKeys with Gson; for example, ["a","b"] becomes the text ["a","b"], and a null
     * list becomes null.
     */
    protected String getJsonKeys(){
        Gson gson = new Gson();
        List<String> keys = getKeys();
        return gson.toJson(keys);
    }
    
    /**
     * Serializes the whole series list as a JSON array for the subclasses' var series declaration.
     */
    protected String getJsonSeries(){
        Gson gson = new Gson();
        return gson.toJson(chartVO.getCharSeriesList());
    }
    
    protected List<String> getKeys(){
        return chartVO.getKeyList();
    }
    
    /**
     * Returns 0 for any text that Integer.parseInt rejects, including null, "12.5", " 7" and
     * "abc"; "-12" gives -12.
     */
    protected int tryParseInt(String value) {  
        try {  
            return Integer.parseInt(value);  
        } catch (NumberFormatException ex) {  
            return 0;  
        }  
    }
    
    /**
     * Builds the head in this order: the tooltip CSS, then the D3 script followed by the legend,
     * tooltip and locale scripts, then the keys and main_div_id variables, then the common CSS.
     * Scripts run in document order, so D3 is loaded before the scripts placed after it.
     */
    protected Document createHtml(){
        // Start with an empty document.
        Charset charset = Charset.forName("ISO-8859-1");
        Document doc = Document.createShell("");
        doc.charset(charset);

        // Add the required scripts to the document header. Also add the style sheet.
        DataNode d3TipCssData = new DataNode(d3TipCss);
        doc.head().appendElement("style").appendChild(d3TipCssData);
        
        DataNode d3Data = new DataNode(d3Js);
        doc.head().appendElement("script").appendChild(d3Data);
        
        DataNode d3LegendData = new DataNode(d3LegendJs);
        doc.head().appendElement("script").appendChild(d3LegendData);
        
        DataNode d3TipData = new DataNode(d3TipJs);
        doc.head().appendElement("script").appendChild(d3TipData);
        
        DataNode pt_BRLolale = new DataNode(d3PtBrLocaleJs);
        doc.head().appendElement("script").appendChild(pt_BRLolale);
        
        // Add common properties to the document header.
        StringBuilder vars = new StringBuilder("var keys = ");
        vars.append(getJsonKeys());
        vars.append(";\n");
        vars.append("var main_div_id = \"").append(divID).append("\";\n");
        
        DataNode mainDivVar = new DataNode(vars.toString());
        doc.head().appendElement("script").appendChild(mainDivVar);
        
        // Add common CSS to the document header.
        DataNode chartCommonCssData = new DataNode(chartCommonCss);
        doc.head().appendElement("style").appendChild(chartCommonCssData);
        
        // The container div is attached here, before subclasses append their body script, so the
        // div already exists in the page when that script runs.
        doc.body().appendChild(addMainDiv(doc));
        
        return doc;
    }
    
    /**
     * Returns only a declaration line such as var color_palette = ["red","blue"]; ending in a
     * newline. A null color array gives var color_palette = null;.
     */
    protected String setColorPalette(Document doc, ChartVO chartVO){
        // Set the color palette to be used.
        String[] colorPaletteArray = chartVO.getColors();
        StringBuilder colorPallerCode = new StringBuilder("var color_palette = ");
        Gson gson = new Gson();
        colorPallerCode.append(gson.toJson(colorPaletteArray)).append(";").append('\n');
        
        return colorPallerCode.toString();
    }
    
    /**
     * Creates a detached div whose id is divID; the caller is responsible for attaching it.
     */
    protected Element addMainDiv(Document doc){
        Element el = new Element(Tag.valueOf("div"), doc.baseUri());
        el.attr("id", divID);
        return el;
    }
    
    /**
     * For bar and line charts, the isPrimaryFieldCategory flag is checked first. Pie charts return
     * an empty string, so no variable is written. Any other ChartVO subtype goes on with
     * isCategory false and is decided by key type.
     */
    protected String defineXScaleType(ChartVO chartVO){
        boolean isCategory = false;
        
        // Check for the value of x_scale_type
        if(chartVO instanceof BarChartVO){
            BarChartVO barChartVO = (BarChartVO)chartVO;
            isCategory = barChartVO.isPrimaryFieldCategory();
        }
        else if(chartVO instanceof LineChartVO){
            LineChartVO lineChart = (LineChartVO)chartVO;
            isCategory = lineChart.isPrimaryFieldCategory();
        }
        else if(chartVO instanceof PieChartVO){
            return "";
        }
        
        StringBuilder sb = new StringBuilder("var x_scale_type = \"");
        
        if(isCategory){
            sb.append("category");
        }
        else{
            // When the flag is false, the key type of the first value in the first series decides:
            // DATE_TIME gives "time", STRING gives "category", and any other type gives "linear".
            // This needs at least one series with at least one value; otherwise get(0) throws
            // IndexOutOfBoundsException.
            ChartSeriesVO chartSeries = chartVO.getCharSeriesList().get(0);
            ChartKeyValueVO chartKeyValue = chartSeries.getSeries_values().get(0);
            FieldType fieldType = chartKeyValue.getKeyType();
            if(fieldType == FieldType.DATE_TIME){
                sb.append("time");
            }
            else if(fieldType == FieldType.STRING){
                sb.append("category");
            }
            else{
                sb.append("linear");
            }
        }
        
        sb.append("\";\n");
        return sb.toString();
    }
}
