package com.jalvelio.platform.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Classe com utilitários para operações com arquivos.
 */
public class FileUtil {

    //Constantes para tentativas de remoção de diretório no Windows
    private static final int WINDOWS_FILE_ERROR_SLEEP_TIME = 100;
    private static final int WINDOWS_FILE_ERROR_ATTEMPTS = 5;
    
    private FileUtil() {
        super();
    }
    
    /**
     * Copia um arquivo origem para um arquivo destino, invocando o método <TT>transferTo</TT>
     * do canal de entrada de dados do arquivo origem.
     * @param in arquivo origem
     * @param out arquivo destino
     * @throws java.io.IOException em caso de erro na cópia
     */    
    public static void copyFile(File in, File out) throws IOException {
        // out is created or truncated; the whole source, as sized at this moment, is sent by
        // repeated transferTo calls.
        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = new FileOutputStream(out).getChannel();
        try {
            long size = inChannel.size();
            long position = 0;
            while (position < size) {
                long transferred = inChannel.transferTo(position, size - position, outChannel);
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
    
    /**
     * Compacta um arquivo de entrada em um ZIP de saída.
     * @param in arquivo de entrada
     * @param out arquivo ZIP de saída
     * @throws java.io.IOException em caso de erro na compactação
     */
    public static void compactFile(File in, File out) throws IOException {
        // The ZIP gets exactly one entry, named after in's file name without its directory.
        byte[] buf = new byte[1024];
        int len;
        ZipOutputStream outStream = null;
        FileInputStream inStream = null;
        try {
            outStream = new ZipOutputStream(new FileOutputStream(out));
            inStream = new FileInputStream(in);
            outStream.putNextEntry(new ZipEntry(in.getName()));
            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
            outStream.closeEntry();
        } catch (IOException e) {
            throw e;
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
    }
    
    /**
     * Descompacta um arquivo compactado especificado em um diretório de saída. O arquivo pode
     * ser compactado no formato ZIP, ou no formato GZIP.
     * @param file arquivo compactado
     * @param directoryOut diretório de saída
     * @throws java.io.IOException em caso de erro na descompactação
     */
    public static void decompactFile(File file, File directoryOut) throws IOException {
        // Only the path suffix picks the format; anything not ending in ".gz" is opened as ZIP.
        if (file.getPath().endsWith(".gz")) {
            // o arquivo está no formato GZIP
            try {
                // The output is named after the input with ".gz" removed, e.g. "data.csv.gz"
                // becomes "data.csv" inside directoryOut.
                copyInputStream(new GZIPInputStream(new FileInputStream(file)),
                        new BufferedOutputStream(new FileOutputStream(new File(directoryOut, file.getName().replace(".gz", "")))));
            } catch (IOException ex) {
                throw ex;
            }
        } else {
            // o arquivo está no formato ZIP
            try {
                ZipFile zipFile = new ZipFile(file);
                Enumeration entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    if (zipEntry.isDirectory()) {
                        // Assume directories are stored parents first then children.                    
                        File newDirectory = resolveZipEntry(directoryOut, zipEntry.getName());
                        // mkdir creates one level only, so a parent entry must come before its
                        // children; a directory that already exists also fails here.
                        if (!newDirectory.mkdir()) {
                            throw new IOException("Unable to create directory '" + newDirectory.getPath());
                        }
                        continue;
                    }

                    // Copiar dados do zipEntry para um novo arquvo, exceto quando se tratar de um diretório.
                    File entryFile = resolveZipEntry(directoryOut, zipEntry.getName());
                    FileUtils.forceMkdirParent(entryFile);
                    copyInputStream(zipFile.getInputStream(zipEntry), new BufferedOutputStream(new FileOutputStream(entryFile)));
                }
                zipFile.close();
            } catch (IOException ex) {
                throw ex;
            }
        }
    }
    
    private static File resolveZipEntry(File directoryOut, String entryName) throws IOException {
        // Rejects entries whose canonical path leaves directoryOut, such as "../x". Comparing with
        // a trailing separator keeps "/out2/x" from passing as a child of "/out"; the directory
        // itself is allowed.
        File target = new File(directoryOut, entryName);
        String basePath = directoryOut.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Entry '" + entryName + "' is outside of the target directory.");
        }
        return target;
    }
    
    /**
     * Closes both streams once the input ends, so callers hand over ownership of them.
     */
    private static void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;

        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }
    
    /**
     * Verifica se um arquivo está aberto para escrita. A lógica para essa verificação é tentar renomear o arquivo para ele mesmo.
     *
     * @param file  O arquivo a ser verificado.
     * @return <code>true</code> se o arquivo estiver aberto para escrita, <code>false</code> caso contrário.
     * @throws NullPointerException se <code>file</code> for <code>null</code>.
     */
    public static boolean isFileOpenedToWrite(File file) {
        // Renaming a file onto its own path changes nothing; a failed rename is read as the file
        // being open for writing.
        File renamedFile = new File(file.getPath());
        return !file.renameTo(renamedFile);
    }
    
    /**
     * Remove um diretório e todos os seus arquivos de forma recursiva.
     * 
     * @param directory Caminho do diretório a ser removido.
     * @throws java.io.IOException Em caso de erro na remoção dos arquivos e diretório. 
     */
    public static void deleteDirectory(File directory) throws IOException {

        // Verificar se o diretório informado existe e é um diretório
        if (!directory.exists()) {
            throw new IllegalArgumentException("O caminho '" + directory.getAbsolutePath() + "' não existe.");
        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("O caminho '" + directory.getAbsolutePath() + "' não é um diretório.");
        }

        // Remover todos os arquivos e subdiretórios
        File[] files = directory.listFiles();
        // Children are removed depth first because a directory must be empty before delete
        // succeeds.
        for (File childFile : files) {

            // Se o childFile for um diretório, remover seus subdiretórios e arquivos de forma recursiva
            if (childFile.isDirectory() && !Files.isSymbolicLink(childFile.toPath())) {
                deleteDirectory(childFile);
            } else {
                // Tentar apagar o childFile
                if (!childFile.delete()) {
                    throw new IOException("Erro na remoção do arquivo '" + childFile.getAbsolutePath() + "'.");
                }
            }
        }

        /*
         * No Windows, a remoção do diretório é tentada várias vezes, aguardando
         * um tempo crescente entre as tentativas. Nos demais sistemas é feita uma única tentativa.
         */
        if (SystemUtils.IS_OS_WINDOWS) {
            int count = 0;
            // The n-th failed attempt sleeps 100 * (n + 1) ms, so 200, 300, 400, 500, then 600 ms;
            // five failures raise IOException.
            while (count < WINDOWS_FILE_ERROR_ATTEMPTS && !directory.delete()) {
                count++;
                try {
                    TimeUnit.MILLISECONDS.sleep(WINDOWS_FILE_ERROR_SLEEP_TIME * (count + 1));
                } catch (InterruptedException ex) {
                    throw new IOException("Erro na remoção do diretório '" + directory.getAbsolutePath() + "'.");
                }
            }
            if (count >= WINDOWS_FILE_ERROR_ATTEMPTS) {
                throw new IOException("Erro na remoção do diretório '" + directory.getAbsolutePath() + "'.");
            }
        } else {
            if (!directory.delete()) {
                throw new IOException("Erro na remoção do diretório '" + directory.getAbsolutePath() + "'.");
            }
        }
    }
}
