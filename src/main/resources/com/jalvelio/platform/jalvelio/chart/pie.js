// Gráfico de pizza (d3 v3), desenhado em main_div_id a partir das variáveis que PieChartView
// declara antes deste código: keys, series (a primeira série dá as fatias), chart_name,
// color_palette (uma cor por fatia), _width e _height (opcionais), show_shadow, fill_slices
// (sem preenchimento, a pizza vira um anel), slice_margin (afastamento das fatias, em pixels) e
// show_data_labels.
// Sem tamanho dado, o gráfico ocupa a janela e é redesenhado quando ela muda de tamanho.
(function () {
  function draw() {
    d3.select("#" + main_div_id).selectAll("*").remove();
    d3.selectAll(".d3-tip").remove();
    var palette = d3.scale.category10().range(),
        color = function (i) {
          return (color_palette && color_palette.length && color_palette[i % color_palette.length]) || palette[i % 10];
        },
        text = function (t) { return t == null || t === "null" ? "" : t; },
        number = d3_pt_BR.numberFormat(","),
        percent = d3_pt_BR.numberFormat(".1%"),
        width = typeof _width !== "undefined" ? _width : Math.max(window.innerWidth, 400),
        height = typeof _height !== "undefined" ? _height : Math.max(window.innerHeight, 300),
        values = series.length ? series[0].series_values : [],
        names = values.map(function (v) { return v.key; }),
        total = d3.sum(values, function (v) { return v.value; }),
        legendWidth = d3.legend.width(names),
        top = 40,
        radius = Math.max(10, Math.min(width - legendWidth - 40, height - top - 20) / 2 - slice_margin),
        center = [legendWidth + (width - legendWidth) / 2, top + (height - top) / 2];

    var arc = d3.svg.arc().outerRadius(radius).innerRadius(fill_slices ? 0 : radius * 0.55),
        pie = d3.layout.pie().sort(null).value(function (v) { return v.value; });

    var svg = d3.select("#" + main_div_id).append("svg").attr("width", width).attr("height", height);
    svg.append("text").attr("class", "chart-title").attr("x", width / 2).attr("y", 24)
        .attr("text-anchor", "middle").text(text(chart_name));

    if (show_shadow) {
      var shadow = svg.append("defs").append("filter").attr("id", main_div_id + "-shadow")
          .attr("x", "-20%").attr("y", "-20%").attr("width", "140%").attr("height", "140%");
      shadow.append("feGaussianBlur").attr("in", "SourceAlpha").attr("stdDeviation", 3);
      shadow.append("feOffset").attr("dx", 3).attr("dy", 3).attr("result", "offsetBlur");
      var merge = shadow.append("feMerge");
      merge.append("feMergeNode").attr("in", "offsetBlur");
      merge.append("feMergeNode").attr("in", "SourceGraphic");
    }

    var tip = d3.tip().attr("class", "d3-tip").offset([-10, 0]).html(function (d) {
      return "<strong>" + d.data.key + "</strong><br>" + number(d.data.value)
        + (total ? " (" + percent(d.data.value / total) + ")" : "");
    });
    var g = svg.append("g").attr("transform", "translate(" + center[0] + "," + center[1] + ")");
    g.call(tip);
    if (show_shadow) {
      g.attr("filter", "url(#" + main_div_id + "-shadow)");
    }

    var slices = g.selectAll(".slice").data(pie(values)).enter().append("g")
        .attr("class", "slice")
        .attr("transform", function (d) {
          var middle = (d.startAngle + d.endAngle) / 2;
          return "translate(" + slice_margin * Math.sin(middle) + "," + (-slice_margin * Math.cos(middle)) + ")";
        });
    slices.append("path").attr("d", arc)
        .style("fill", function (d, i) { return color(i); })
        .on("mouseover", tip.show)
        .on("mouseout", tip.hide);
    if (show_data_labels) {
      var labelArc = d3.svg.arc().outerRadius(radius).innerRadius(fill_slices ? radius * 0.5 : radius * 0.55);
      slices.append("text").attr("class", "slice-label")
          .attr("transform", function (d) { return "translate(" + labelArc.centroid(d) + ")"; })
          .attr("dy", ".35em")
          .text(function (d) { return number(d.value); });
    }

    d3.legend(svg, names, color, "W", width, top, height - top);
  }

  draw();
  window.addEventListener("resize", draw);
})();
