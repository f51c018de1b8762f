// Gráfico de linhas ou de área (d3 v3), desenhado em main_div_id a partir das variáveis que
// LineChartView declara antes deste código: keys, series, chart_name, color_palette,
// x_scale_type (category, time ou linear), fill_area, w e h (opcionais), x_title, y_title,
// x_angle, x/y_min/max_value (opcionais, inteiros) e chart_position.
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
        isCategory = x_scale_type === "category",
        isTime = x_scale_type === "time",
        parseKey = isCategory ? function (k) { return k; }
          : isTime ? function (k) {
              var s = String(k).split(".")[0];
              return d3.time.format("%d/%m/%Y %H:%M:%S").parse(s) || d3.time.format("%d/%m/%Y").parse(s);
            }
          : function (k) { return +String(k).replace(",", "."); },
        width = typeof w !== "undefined" ? w : Math.max(window.innerWidth, 400),
        height = typeof h !== "undefined" ? h : Math.max(window.innerHeight, 300),
        names = series.map(function (s) { return s.series_name; }),
        position = chart_position || "NE",
        legendWidth = position === "NO_LEGEND" ? 0 : d3.legend.width(names),
        angle = typeof x_angle !== "undefined" ? +x_angle : 0,
        labelLength = isCategory ? 6 * (d3.max(keys, function (k) { return String(k).length; }) || 0) : 60,
        margin = {
          top: 40,
          right: 40 + (position.indexOf("W") < 0 ? legendWidth : 0),
          bottom: 30 + (text(x_title) ? 20 : 0) + Math.round(labelLength * Math.abs(Math.sin(angle * Math.PI / 180))),
          left: 70 + (text(y_title) ? 20 : 0) + (position.indexOf("W") >= 0 ? legendWidth : 0)
        },
        innerWidth = width - margin.left - margin.right,
        innerHeight = height - margin.top - margin.bottom;

    var lines = series.map(function (s, i) {
      var points = s.series_values.map(function (v) {
        return {series: i, name: s.series_name, key: v.key, x: parseKey(v.key), value: v.value};
      });
      if (!isCategory) {
        points.sort(function (a, b) { return a.x - b.x; });
      }
      return {series: i, name: s.series_name, points: points};
    });
    var points = d3.merge(lines.map(function (l) { return l.points; }));

    var x;
    if (isCategory) {
      x = d3.scale.ordinal().domain(keys).rangePoints([0, innerWidth], 0.5);
    } else {
      var extent = d3.extent(points, function (d) { return d.x; });
      if (!isTime && typeof x_min_value !== "undefined") {
        extent[0] = x_min_value;
      }
      if (!isTime && typeof x_max_value !== "undefined") {
        extent[1] = x_max_value;
      }
      x = (isTime ? d3.time.scale() : d3.scale.linear()).domain(extent).range([0, innerWidth]);
    }
    var y = d3.scale.linear().range([innerHeight, 0])
        .domain([typeof y_min_value !== "undefined" ? y_min_value : Math.min(0, d3.min(points, function (d) { return d.value; }) || 0),
                 typeof y_max_value !== "undefined" ? y_max_value : d3.max(points, function (d) { return d.value; }) || 0]);
    if (typeof y_min_value === "undefined" && typeof y_max_value === "undefined") {
      y.nice();
    }
    var base = y(Math.min(Math.max(0, y.domain()[0]), y.domain()[1]));

    var svg = d3.select("#" + main_div_id).append("svg").attr("width", width).attr("height", height);
    svg.append("text").attr("class", "chart-title").attr("x", width / 2).attr("y", 24)
        .attr("text-anchor", "middle").text(text(chart_name));
    svg.append("clipPath").attr("id", main_div_id + "-clip")
      .append("rect").attr("x", -5).attr("y", -5).attr("width", innerWidth + 10).attr("height", innerHeight + 10);

    var tip = d3.tip().attr("class", "d3-tip").offset([-10, 0]).html(function (d) {
      return "<strong>" + d.name + "</strong><br>" + d.key + ": " + number(d.value);
    });
    var g = svg.append("g").attr("transform", "translate(" + margin.left + "," + margin.top + ")");
    g.call(tip);

    g.append("g").attr("class", "grid")
        .call(d3.svg.axis().scale(y).orient("left").tickSize(-innerWidth).tickFormat(""));

    var xAxis = d3.svg.axis().scale(x).orient("bottom");
    if (isTime) {
      xAxis.ticks(Math.max(2, Math.floor(innerWidth / 90))).tickFormat(d3_pt_BR.timeFormat.multi([
        ["%H:%M", function (d) { return d.getHours() || d.getMinutes(); }],
        ["%d/%m/%Y", function () { return true; }]
      ]));
    } else if (!isCategory) {
      // Chaves inteiras (como anos) não ganham marcas fracionárias nem separador de milhar.
      var integers = points.every(function (d) { return d.x % 1 === 0; }),
          plain = d3_pt_BR.numberFormat("");
      xAxis.ticks(Math.max(2, Math.floor(innerWidth / 80)))
          .tickFormat(function (d) { return integers && d % 1 ? "" : plain(d); });
    }
    var xAxisGroup = g.append("g").attr("class", "x axis").attr("transform", "translate(0," + innerHeight + ")").call(xAxis);
    if (angle) {
      xAxisGroup.selectAll("text").style("text-anchor", angle > 0 ? "end" : "start")
          .attr("dx", angle > 0 ? "-.6em" : ".6em").attr("dy", ".15em")
          .attr("transform", "rotate(" + (-angle) + ")");
    }
    g.append("g").attr("class", "y axis").call(d3.svg.axis().scale(y).orient("left").tickFormat(number));

    var plot = g.append("g").attr("clip-path", "url(#" + main_div_id + "-clip)"),
        px = function (d) { return x(d.x); },
        py = function (d) { return y(d.value); };
    if (fill_area) {
      plot.selectAll(".area").data(lines).enter().append("path")
          .attr("class", "area")
          .attr("d", function (l) { return d3.svg.area().x(px).y0(base).y1(py)(l.points); })
          .style("fill", function (l) { return color(l.series); });
    }
    plot.selectAll(".line").data(lines).enter().append("path")
        .attr("class", "line")
        .attr("d", function (l) { return d3.svg.line().x(px).y(py)(l.points); })
        .style("stroke", function (l) { return color(l.series); });
    plot.selectAll(".dot").data(points).enter().append("circle")
        .attr("class", "dot").attr("r", 4).attr("cx", px).attr("cy", py)
        .style("fill", function (d) { return color(d.series); })
        .on("mouseover", tip.show)
        .on("mouseout", tip.hide);

    svg.append("text").attr("class", "axis-title").attr("text-anchor", "middle")
        .attr("x", margin.left + innerWidth / 2).attr("y", height - 8).text(text(x_title));
    svg.append("text").attr("class", "axis-title").attr("text-anchor", "middle")
        .attr("transform", "translate(" + (margin.left - 65) + "," + (margin.top + innerHeight / 2) + ") rotate(-90)")
        .text(text(y_title));

    d3.legend(svg, names, color, position, width, margin.top, innerHeight);
  }

  draw();
  window.addEventListener("resize", draw);
})();
