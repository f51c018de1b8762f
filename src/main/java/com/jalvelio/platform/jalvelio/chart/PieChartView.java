/*
 * Builds a standalone HTML page that draws a pie chart with D3, starting from the shared shell and
 * adding the pie CSS plus one inline script. The script declares the series, name, size and
 * display flags, then the color palette, then the pie drawing code that reads them. The pie view
 * declares _width and _height rather than w and h. It writes no axis or scale variables, because
 * defineXScaleType is not called here.
 */
package com.jalvelio.platform.jalvelio.chart;

import com.google.gson.Gson;
import com.jalvelio.platform.jalvelio.chart.vo.PieChartVO;
import com.jalvelio.platform.jalvelio.html.HtmlDocument;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;

public class PieChartView extends BasicChartView implements ChartView{

    private final PieChartVO pieChartVO;
    
    private static final String pieJs;
    private static final String pieCss;
    
    static{
        pieJs = HtmlDocument.readResourceFile("pie.js");
        pieCss = HtmlDocument.readResourceFile("pie.css");
    }
    
    public PieChartView(PieChartVO pieChartVO){
        super(pieChartVO);
        this.pieChartVO = pieChartVO;
    }
    
    @Override
    public Document getChartHtml() {
        // Start with the common chart document.
        Document doc = createHtml();
        
        // Add the style sheet to the document header.
        StringBuilder d3jsCode = new StringBuilder();
        DataNode pieCssData = new DataNode(pieCss);
        doc.head().appendElement("style").appendChild(pieCssData);
        
        // Add series
        String jsonSeries = getJsonSeries();
        d3jsCode.append("var series = ").append(jsonSeries).append(";").append('\n');
        
        // Name
        String chart_name = pieChartVO.getName();
        // toJsString escapes quotes in the name; a null name becomes "null".
        d3jsCode.append("var chart_name = ").append(toJsString(chart_name)).append(";").append('\n');
        
        // Widht and Height
        Integer width = pieChartVO.getWidth();
        // Each size is declared only when set; a null width or height writes no declaration.
        if(width != null){
            d3jsCode.append("var _width = ").append(width).append(";").append('\n');
        }
        
        Integer height = pieChartVO.getHeight();
        if(height != null){
            d3jsCode.append("var _height = ").append(height).append(";").append('\n');
        }
        
        // Shadows
        String shadowVar = "false";
        if(pieChartVO.isShadow()){
            shadowVar = "true";
        }
        d3jsCode.append("var show_shadow = ").append(shadowVar).append(";").append('\n');
        
        // Fill
        String fillSlicesVar = "false";
        if(pieChartVO.isFill()){
            fillSlicesVar = "true";
        }
        d3jsCode.append("var fill_slices = ").append(fillSlicesVar).append(";").append('\n');
        
        // Slice margins
        Integer sliceMarginVar = pieChartVO.getSliceMargin();
        // A null slice margin is written as 0, so slice_margin is always declared.
        if (sliceMarginVar == null){
            sliceMarginVar = 0;
        }
        d3jsCode.append("var slice_margin = ").append(sliceMarginVar).append(";").append('\n');
        
        // Show data labels
        String showDataLabelsVar = "false";
        if(pieChartVO.isShowDataLabels()){
            showDataLabelsVar = "true";
        }
        d3jsCode.append("var show_data_labels = ").append(showDataLabelsVar).append(";").append('\n');
        
        // Set the color palette to be used.
        String jsCode = setColorPalette(doc, pieChartVO);
        d3jsCode.append(jsCode).append('\n');
        
        // Finnaly add the D3.js code for the pie chart.
        d3jsCode.append(pieJs);
        
        // Stored as a DataNode so jsoup writes the script text without HTML escaping.
        DataNode data = new DataNode(d3jsCode.toString());
        doc.body().appendElement("script").appendChild(data);
        
        return doc;
    }
    
    private static String toJsString(String value){
        return new Gson().toJson(String.valueOf(value));
    }
    
}
