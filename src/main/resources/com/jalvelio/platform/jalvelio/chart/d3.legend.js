// Legenda dos gráficos (d3 v3).
// d3.legend(svg, nomes, cor, posição, largura, topo, altura) desenha um item por nome, com a cor
// cor(i), junto à borda direita do svg (posições NE, E, SE) ou à esquerda (NW, W, SW), no alto
// (N), no meio ou embaixo (S) da faixa entre topo e topo + altura. NO_LEGEND não desenha nada.
// d3.legend.width(nomes) dá a largura que a legenda ocupa, para reservar a margem.
d3.legend = function (svg, names, color, position, width, top, height) {
  if (!position || position === "NO_LEGEND") {
    return;
  }
  var itemHeight = 20,
      legendWidth = d3.legend.width(names),
      legendHeight = names.length * itemHeight,
      x = position.indexOf("W") >= 0 ? 10 : width - legendWidth,
      y = position.indexOf("N") === 0 ? top
        : position.indexOf("S") === 0 ? top + height - legendHeight
        : top + (height - legendHeight) / 2;
  var items = svg.append("g")
      .attr("class", "legend")
      .attr("transform", "translate(" + x + "," + Math.max(y, 0) + ")")
    .selectAll("g").data(names)
    .enter().append("g")
      .attr("transform", function (d, i) { return "translate(0," + i * itemHeight + ")"; });
  items.append("rect").attr("width", 12).attr("height", 12)
      .style("fill", function (d, i) { return color(i); });
  items.append("text").attr("x", 18).attr("y", 10).text(function (d) { return d; });
};

d3.legend.width = function (names) {
  return 30 + 7 * (d3.max(names, function (d) { return String(d).length; }) || 0);
};
