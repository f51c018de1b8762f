/*
 * Builds a standalone HTML page that draws a bar chart with D3. It starts from the shared shell
 * that createHtml returns and adds the bar CSS. It then writes one inline script that declares
 * global JS variables from the BarChartVO. The script ends with the vertical or horizontal drawing
 * code, which reads those variables. The drawing code comes after the declarations in the same
 * script, so every variable it needs must be appended before it.
 */
package com.jalvelio.platform.jalvelio.chart;

import com.google.gson.Gson;
import com.jalvelio.platform.core.node.chart.ChartLegendPosition;
import com.jalvelio.platform.core.node.chart.ChartOrientation;
import com.jalvelio.platform.jalvelio.chart.vo.BarChartVO;
import com.jalvelio.platform.jalvelio.html.HtmlDocument;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;

public class BarChartView extends BasicChartView implements ChartView {

    private final BarChartVO barChartVO;
    /**
     * These resource texts are read once in the static block when the class loads, and every
     * instance shares them.
     */
    private static final String barJs;
    private static final String barHorizontalJs;
    private static final String barCss;
    
    static{
        barJs = HtmlDocument.readResourceFile("bar.js");
        barHorizontalJs = HtmlDocument.readResourceFile("bar_horizontal.js");
        barCss = HtmlDocument.readResourceFile("bar.css");
    }
    
    /**
     * Keeps a typed reference next to the base's ChartVO so that bar-only getters can be called
     * without casting.
     */
    public BarChartView(BarChartVO barChartVO){
        super(barChartVO);
        this.barChartVO = barChartVO;
    }

    @Override
    public Document getChartHtml() {
        // Start with the common chart document.
        Document doc = createHtml();
        
        // Add the style sheet to the document header.
        StringBuilder d3jsCode = new StringBuilder();
        DataNode cssData = new DataNode(barCss);
        doc.head().appendElement("style").appendChild(cssData);
        
        // Add the chartSeries - labels and values
        String jsonSerie = getJsonSeries();
        // The series list is serialized by the base class with Gson, so the script receives the
        // same structure as getCharSeriesList.
        d3jsCode.append("var series = ").append(jsonSerie).append(";").append('\n');
        
        // Render ChartProperties for the bar chart.
        Integer width = barChartVO.getWidth();
        // w and h are declared only when set; when a size is null, no declaration for it is
        // written at all.
        if (width != null){
            d3jsCode.append("var w = ").append(width).append(";").append('\n');
        }
        Integer height = barChartVO.getHeight();
        if (height != null) {
            d3jsCode.append("var h = ").append(height).append(";").append('\n');
        }
        String title = barChartVO.getName();
        // toJsString lets Gson quote and escape the text, so quotes or newlines in a name still
        // give a valid JS string literal. A null name becomes the string "null".
        d3jsCode.append("var chart_name = ").append(toJsString(title)).append(";").append('\n');
        
        barChartVO.getBarPadding();
        
        String xAxisLabel = barChartVO.getxAxisLabel();
        d3jsCode.append("var x_title = ").append(toJsString(xAxisLabel)).append(";").append('\n');
        
        String yAxisLabel = barChartVO.getyAxisLabel();
        d3jsCode.append("var y_title = ").append(toJsString(yAxisLabel)).append(";").append('\n');
        
        Integer xTickAngle = barChartVO.getxTickAngle();
        if(xTickAngle != null){
            d3jsCode.append("var x_angle = \"").append(xTickAngle).append("\";").append('\n');
        }
        
        // Axis bounds stay JS strings here, unlike in the line view, which parses them to
        // integers. A null or empty value skips the declaration entirely.
        if(barChartVO.getMinX() != null && !barChartVO.getMinX().isEmpty()){
            d3jsCode.append("var x_min_value = ").append(toJsString(barChartVO.getMinX())).append(";").append('\n');
        }
        
        if(barChartVO.getMaxX() != null && !barChartVO.getMaxX().isEmpty()){
            d3jsCode.append("var x_max_value = ").append(toJsString(barChartVO.getMaxX())).append(";").append('\n');
        }
        
        if(barChartVO.getMinY() != null && !barChartVO.getMinY().isEmpty()){
            d3jsCode.append("var y_min_value = ").append(toJsString(barChartVO.getMinY())).append(";").append('\n');
        }
        
        if(barChartVO.getMaxY() != null && !barChartVO.getMaxY().isEmpty()){
            d3jsCode.append("var y_max_value = ").append(toJsString(barChartVO.getMaxY())).append(";").append('\n');
        }
        
        ChartLegendPosition chartLegendPosition = barChartVO.getChartLegendPosition();
        Gson gson = new Gson();
        // Gson writes an enum constant as its quoted name, and a null position as the bare literal
        // null.
        String chartPos = gson.toJson(chartLegendPosition);
        d3jsCode.append("var chart_position = ").append(chartPos).append(";").append('\n');
        
        // These padding values are fixed and are not read from barChartVO. Double formatting
        // writes them as 0.1 and 0.05.
        double seriesPadding = 0.10;
        d3jsCode.append("var series_padding = ").append(seriesPadding).append(";").append('\n');
        
        double categoryPadding = 0.05;
        d3jsCode.append("var category_padding = ").append(categoryPadding).append(";").append('\n');
        
        // Adds the x_scale_type declaration; see defineXScaleType for how the scale type is
        // chosen.
        d3jsCode.append(defineXScaleType(barChartVO));
        
        // Set the color palette to be used.
        String jsCode = setColorPalette(doc, barChartVO);
        d3jsCode.append(jsCode).append('\n');
        
        // Add the main code to draw the bar chart.
        if(barChartVO.getChartOrientation() == ChartOrientation.VERTICAL){
            d3jsCode.append(barJs);
        }
        else{
            d3jsCode.append(barHorizontalJs);
        }
        
        // A DataNode keeps the script text raw, so jsoup does not HTML-escape characters such as <
        // or & inside it.
        DataNode data = new DataNode(d3jsCode.toString());
        doc.body().appendElement("script").appendChild(data);
    
        return doc;
    }
    
    /**
     * Wraps String.valueOf in a Gson string, so null becomes "null" and embedded quotes are
     * escaped.
     */
    private static String toJsString(String value){
        return new Gson().toJson(String.valueOf(value));
    }
    
}
