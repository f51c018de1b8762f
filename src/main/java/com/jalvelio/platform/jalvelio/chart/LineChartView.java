/*
 * Builds a standalone HTML page that draws a line chart or a filled area chart with D3. It starts
 * from the base's shared shell and adds the line CSS. It then writes one inline script that
 * declares global variables from the LineChartVO and ends with the line drawing script, which
 * reads them. Unlike the bar view, this view parses axis bounds to integers before writing them.
 */
package com.jalvelio.platform.jalvelio.chart;

import com.google.gson.Gson;
import com.jalvelio.platform.core.node.chart.ChartLegendPosition;
import com.jalvelio.platform.jalvelio.chart.vo.LineChartVO;
import com.jalvelio.platform.jalvelio.html.HtmlDocument;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;

public class LineChartView extends BasicChartView implements ChartView {

    /**
     * A typed copy of the VO passed to the base, used to reach line-only getters such as isFill
     * and getxAxisTickAngle.
     */
    private final LineChartVO lineChartVO;
    
    private static final String lineJs;
    private static final String lineCss;
    
    static{
        lineJs = HtmlDocument.readResourceFile("line.js");
        lineCss = HtmlDocument.readResourceFile("line.css");
    }
    
    public LineChartView(LineChartVO lineChartVO){
        super(lineChartVO);
        this.lineChartVO = lineChartVO;
    }
    
    @Override
    public Document getChartHtml() {
        // Start with the common chart document.
        Document doc = createHtml();
        
        // Add the style sheet to the document header.
        StringBuilder d3jsCode = new StringBuilder();
        DataNode cssData = new DataNode(lineCss);
        doc.head().appendElement("style").appendChild(cssData);
        
        // Add series - labels and values
        String jsonSerie = getJsonSeries();
        d3jsCode.append("var series = ").append(jsonSerie).append(";").append('\n');
        
        // X-Axis tick angle.
        Integer xaxisTickAngle  = lineChartVO.getxAxisTickAngle();
        if(xaxisTickAngle != null){
            // The angle is written inside quotes, so the script receives it as a string such as
            // "45" rather than a number.
            d3jsCode.append("var x_angle = \"").append(xaxisTickAngle).append("\";\n");
        }
        
        // Add the flag fill. Is it a line chart or an area chart.
        String fillAreaVar = "false";
        if(lineChartVO.isFill()){
            fillAreaVar = "true";
        }
        
        d3jsCode.append("var fill_area = ").append(fillAreaVar).append(";").append('\n');

        // If the primary field is a time, then we have to udnerstand that in D3.js parlance.
        d3jsCode.append(defineXScaleType(lineChartVO));
        
        // Render ChartProperties for the line chart.
        Integer width = lineChartVO.getWidth();
        // w and h are declared only when set; a null size writes no declaration.
        if (width != null){
            d3jsCode.append("var w = ").append(width).append(";").append('\n');
        }
        
        Integer height = lineChartVO.getHeight();
        if (height != null) {
            d3jsCode.append("var h = ").append(height).append(";").append('\n');
        }
        
        String xAxisLabel = lineChartVO.getxAxisLabel();
        // A null label is written as the string "null" by toJsString.
        d3jsCode.append("var x_title = ").append(toJsString(xAxisLabel)).append(";").append('\n');
        
        String yAxisLabel = lineChartVO.getyAxisLabel();
        d3jsCode.append("var y_title = ").append(toJsString(yAxisLabel)).append(";").append('\n');
        
        String title = lineChartVO.getName();
        d3jsCode.append("var chart_name = ").append(toJsString(title)).append(";").append('\n');
        
        // Bounds are written as numbers through tryParseInt: "100" gives 100, while "12.5" or
        // "abc" gives 0 and still declares the variable. A null or empty value skips the
        // declaration.
        if(lineChartVO.getMinX() != null && !lineChartVO.getMinX().isEmpty()){
            int minX = tryParseInt(lineChartVO.getMinX());
            d3jsCode.append("var x_min_value = ").append(minX).append(";").append('\n');
        }
        
        if(lineChartVO.getMaxX() != null && !lineChartVO.getMaxX().isEmpty()){
            int maxX = tryParseInt(lineChartVO.getMaxX());
            d3jsCode.append("var x_max_value = ").append(maxX).append(";").append('\n');
        }
        
        if(lineChartVO.getMinY() != null && !lineChartVO.getMinY().isEmpty()){
            int minY = tryParseInt(lineChartVO.getMinY());
            d3jsCode.append("var y_min_value = ").append(minY).append(";").append('\n');
        }
        
        if(lineChartVO.getMaxY() != null && !lineChartVO.getMaxY().isEmpty()){
            int maxY = tryParseInt(lineChartVO.getMaxY());
            d3jsCode.append("var y_max_value = ").append(maxY).append(";").append('\n');
        }
        
        // Gson writes the enum as its quoted name, or as the literal null when no position is set.
        ChartLegendPosition chartLegendPosition = lineChartVO.getChartLegendPosition();
        Gson gson = new Gson();
        String chartPos = gson.toJson(chartLegendPosition);
        d3jsCode.append("var chart_position = ").append(chartPos).append(";").append('\n');
        
        // Set the color palette to be used.
        String jsCode = setColorPalette(doc, lineChartVO);
        d3jsCode.append(jsCode).append('\n');
        
        // Add the main code to draw the line or area chart.
        d3jsCode.append(lineJs);
        
        // A DataNode keeps the script raw, so jsoup leaves characters such as < and & unescaped.
        DataNode data = new DataNode(d3jsCode.toString());
        doc.body().appendElement("script").appendChild(data);
    
        return doc;
    }
    
    /**
     * For example, a name of He said "hi" becomes "He said \"hi\"", and null becomes "null".
     */
    private static String toJsString(String value){
        return new Gson().toJson(String.valueOf(value));
    }
    
}
