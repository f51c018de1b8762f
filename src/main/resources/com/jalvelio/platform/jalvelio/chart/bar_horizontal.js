// Gráfico de barras horizontais (d3 v3), com as mesmas variáveis de bar.js: as chaves (eixo X do
// modelo, com x_title, x_angle e x_min/max_value) ficam na vertical e os valores (y_title e
// y_min/max_value) na horizontal.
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
        toNumber = function (v) { return +String(v).replace(",", "."); },
        parseTime = function (k) {
          var s = String(k).split(".")[0];
          return d3.time.format("%d/%m/%Y %H:%M:%S").parse(s) || d3.time.format("%d/%m/%Y").parse(s);
        },
        parseKey = x_scale_type === "time" ? parseTime : toNumber,
        inRange = function (k) {
          return x_scale_type === "category"
            || ((typeof x_min_value === "undefined" || parseKey(k) >= parseKey(x_min_value))
             && (typeof x_max_value === "undefined" || parseKey(k) <= parseKey(x_max_value)));
        },
        width = typeof w !== "undefined" ? w : Math.max(window.innerWidth, 400),
        height = typeof h !== "undefined" ? h : Math.max(window.innerHeight, 300),
        names = series.map(function (s) { return s.series_name; }),
        position = chart_position || "NE",
        legendWidth = position === "NO_LEGEND" ? 0 : d3.legend.width(names),
        angle = typeof x_angle !== "undefined" ? +x_angle : 0,
        categories = keys.filter(inRange),
        labelWidth = Math.round(6 * (d3.max(categories, function (k) { return String(k).length; }) || 0) * Math.abs(Math.cos(angle * Math.PI / 180))),
        margin = {
          top: 40,
          right: 30 + (position.indexOf("W") < 0 ? legendWidth : 0),
          bottom: 30 + (text(y_title) ? 20 : 0),
          left: 20 + (text(x_title) ? 20 : 0) + labelWidth + (position.indexOf("W") >= 0 ? legendWidth : 0)
        },
        innerWidth = width - margin.left - margin.right,
        innerHeight = height - margin.top - margin.bottom;

    var bars = d3.merge(series.map(function (s, i) {
      return s.series_values.filter(function (v) { return inRange(v.key); }).map(function (v) {
        return {series: i, name: s.series_name, key: v.key, value: v.value};
      });
    }));

    var y0 = d3.scale.ordinal().domain(categories).rangeRoundBands([0, innerHeight], series_padding),
        y1 = d3.scale.ordinal().domain(d3.range(series.length)).rangeRoundBands([0, y0.rangeBand()], category_padding),
        x = d3.scale.linear().range([0, innerWidth]).clamp(true)
          .domain([typeof y_min_value !== "undefined" ? toNumber(y_min_value) : Math.min(0, d3.min(bars, function (d) { return d.value; }) || 0),
                   typeof y_max_value !== "undefined" ? toNumber(y_max_value) : d3.max(bars, function (d) { return d.value; }) || 0]),
        zero;
    if (typeof y_min_value === "undefined" && typeof y_max_value === "undefined") {
      x.nice();
    }
    zero = x(Math.min(Math.max(0, x.domain()[0]), x.domain()[1]));

    var svg = d3.select("#" + main_div_id).append("svg").attr("width", width).attr("height", height);
    svg.append("text").attr("class", "chart-title").attr("x", width / 2).attr("y", 24)
        .attr("text-anchor", "middle").text(text(chart_name));

    var tip = d3.tip().attr("class", "d3-tip").offset([-10, 0]).html(function (d) {
      return "<strong>" + d.name + "</strong><br>" + d.key + ": " + number(d.value);
    });
    var g = svg.append("g").attr("transform", "translate(" + margin.left + "," + margin.top + ")");
    g.call(tip);

    g.append("g").attr("class", "grid").attr("transform", "translate(0," + innerHeight + ")")
        .call(d3.svg.axis().scale(x).orient("bottom").tickSize(-innerHeight).tickFormat(""));

    g.append("g").attr("class", "x axis").attr("transform", "translate(0," + innerHeight + ")")
        .call(d3.svg.axis().scale(x).orient("bottom").ticks(Math.max(2, Math.floor(innerWidth / 80))).tickFormat(number));
    var yAxis = g.append("g").attr("class", "y axis").call(d3.svg.axis().scale(y0).orient("left"));
    if (angle) {
      yAxis.selectAll("text").attr("transform", "rotate(" + (-angle) + ")");
    }

    g.selectAll(".bar").data(bars).enter().append("rect")
        .attr("class", "bar")
        .attr("y", function (d) { return y0(d.key) + y1(d.series); })
        .attr("height", y1.rangeBand())
        .attr("x", function (d) { return Math.min(x(d.value), zero); })
        .attr("width", function (d) { return Math.abs(x(d.value) - zero); })
        .style("fill", function (d) { return color(d.series); })
        .on("mouseover", tip.show)
        .on("mouseout", tip.hide);

    svg.append("text").attr("class", "axis-title").attr("text-anchor", "middle")
        .attr("x", margin.left + innerWidth / 2).attr("y", height - 8).text(text(y_title));
    svg.append("text").attr("class", "axis-title").attr("text-anchor", "middle")
        .attr("transform", "translate(" + (margin.left - 15 - labelWidth) + "," + (margin.top + innerHeight / 2) + ") rotate(-90)")
        .text(text(x_title));

    d3.legend(svg, names, color, position, width, margin.top, innerHeight);
  }

  draw();
  window.addEventListener("resize", draw);
})();
