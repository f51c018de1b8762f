package com.jalvelio.platform.jalvelio.html;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;

/**
 * Representação de um documento HTML.
 */
public class HtmlDocument {

    /**
     * Lê o arquivo de recurso indicado
     *
     * @param fileName nome do arquivo que está nos recursos
     * @return o conteúdo do arquivo
     */
    public static String readResourceFile(String fileName) {
        // Resolves the name against the chart resource package.
        return readResourceFile("/com/jalvelio/platform/jalvelio/chart", fileName);
    }

    /**
     * Lê o arquivo de recurso indicado
     *
     * @param path     o caminho do arquivo no classpath
     * @param fileName nome do arquivo que está nos recursos
     * @return o conteúdo do arquivo
     */
    public static String readResourceFile(String path, String fileName) {
        StringBuilder sBuilder = new StringBuilder();
        // Adds the separator, e.g. "/a/b" and "x.js" give "/a/b/x.js". A leading "/" makes the
        // lookup absolute on the classpath instead of relative to this class's package.
        if (!path.endsWith("/")) {
            path = path + '/';
        }
        String filePath = path + fileName;
        InputStream inputStream = HtmlDocument.class.getResourceAsStream(filePath);
        // A missing resource fails fast instead of returning empty content.
        if (inputStream == null) {
            throw new IllegalArgumentException("Cannot find resource '" + filePath + "'.");
        }

        // The Scanner decodes with the platform default charset and closes the stream. Each line
        // is rejoined with '\n', so the result always ends with a newline and CRLF endings become
        // LF.
        try (Scanner scanner = new Scanner(inputStream)) {
            while (scanner.hasNextLine()) {
                sBuilder.append(scanner.nextLine()).append('\n');
            }
        }
        return sBuilder.toString();
    }

    private Document document;

    /**
     * Construtor padrão. Inicializa o documento HTML com o charset ISO-8859-1.
     */
    public HtmlDocument() {
        createHtml();
    }

    /**
     * Construtor que lê o documento informado.
     *
     * @param inputFile A fonte para criação do documento.
     */
    public HtmlDocument(File inputFile) {
        // Always decodes the file as ISO-8859-1. The checked IOException is rethrown unchecked.
        try {
            this.document = Jsoup.parse(inputFile, "ISO-8859-1");
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao carregar arquivo HTML.", ex);
        }
    }

    public Document getDocument() {
        return document;
    }

    public void appendElementToBody(String element, String id) {
        document.body().appendElement(element).attr("id", id);
    }

    private void createHtml() {
        Charset charset = Charset.forName("ISO-8859-1");
        // The shell has an empty base URI and already contains head and body, which the append
        // methods rely on.
        document = Document.createShell("");
        document.charset(charset);
    }

    /**
     * Adiciona um código de script
     *
     * @param script O código do script
     */
    public void addScript(String script) {
        // A DataNode is written without HTML escaping, so the script text is emitted exactly as
        // given.
        DataNode scriptJs = new DataNode(script);
        document.head().appendElement("script").appendChild(scriptJs);
    }

    /**
     * Adiciona um código de estilo
     *
     * @param css O código do estilo
     */
    public void addStyle(String css) {
        DataNode cssStyle = new DataNode(css);
        document.head()
                .appendElement("style")
                .appendChild(cssStyle);
    }

    /**
     * Monta uma variável de texto para uso no script.
     *
     * @param varName O nome da variável
     * @param value   O valor da variável
     * @return Uma string formata para uso no script
     */
    public StringBuilder formatStringVariable(String varName, String value) {
        // The value is inserted between double quotes without escaping, so it must not contain a
        // double quote, backslash or line break. ("title", "Vendas") gives: var title = "Vendas";
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("var ")
                .append(varName)
                .append(" = ")
                .append('"').append(value).append('"')
                .append(";")
                .append('\n');

        return sBuilder;
    }

    /**
     * Monta uma variável de valor para uso no script.
     *
     * @param varName O nome da variável
     * @param value   O valor da variável
     * @return Uma string formata para uso no script
     */
    public StringBuilder formatValueVariable(String varName, String value) {
        // The value is inserted unquoted and must already be a valid script expression. ("data",
        // "[1,2]") gives: var data = [1,2];
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("var ")
                .append(varName)
                .append(" = ")
                .append(value)
                .append(";")
                .append('\n');

        return sBuilder;
    }
}
