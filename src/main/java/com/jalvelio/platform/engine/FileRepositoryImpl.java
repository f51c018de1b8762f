/*
 * Maps slash-separated relative path patterns onto a directory tree and lists, deletes, renames,
 * moves and creates entries in it. Each method that takes a path string resolves it through
 * getPathPatternFile, which converts separators to native, rejects patterns whose ".." segments
 * climb above the root, and resolves against rootDirectory; with no root the pattern is used as
 * given. Listing splits a pattern into a directory and a wildcard name, filters that one level,
 * and returns directories before files; listFileInfos builds on it with leaf flags and NFC names.
 * The root and its FileStore are fixed at construction.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.core.runtime.repository.RepositoryInfo;
import com.jalvelio.platform.runtime.repository.FileRepository;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/** 
 * Implementation of the repository che allow access the files in a 
 * real repository. This implementation is simple and only a basic is supported.
 */
class FileRepositoryImpl implements FileRepository {
	
	static private final Logger logger = Logger.getLogger(FileRepository.class.getName());
	/**
	 * May be null; then paths are used as given and getRelativeFilePath returns the full path
	 * unchanged.
	 */
	private final File rootDirectory;
	/**
	 * Null exactly when rootDirectory is null, which makes getRepositoryInfo return null.
	 */
	private final FileStore fileStore;  
	
	/**
	 * Deletes each file when visited and each directory after its contents, so walkFileTree
	 * removes a whole subtree bottom-up; a plain file path is simply deleted.
	 */
	private static class DeleteDirectoryVisitor extends SimpleFileVisitor<Path> {

		@Override
		public FileVisitResult visitFile(
				Path file, BasicFileAttributes attrs) throws IOException {
			
			Files.delete(file);
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult postVisitDirectory(
				Path dir, IOException exc) throws IOException {
			
			if (exc == null) {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			} else {
				// Rethrowing stops the walk, so this directory and anything not yet visited stay
				// on disk.
				throw exc;
			}
		}
	}
	
	/**
	 * A null root is allowed. A missing or non-directory root gives IllegalArgumentException,
	 * while an IOException from getCanonicalPath or getFileStore is wrapped in RuntimeException.
	 */
	public FileRepositoryImpl(File rootDirectory) {
		if (rootDirectory != null) {
			try {
				if (!rootDirectory.exists()) {
					String msg = "O diretório '" + rootDirectory.getCanonicalPath() + "' não existe.";
					throw new IllegalArgumentException(msg);
				}
				if (!rootDirectory.isDirectory()) {
					String msg = "O caminho '" + rootDirectory.getCanonicalPath() + "' não é um diretório.";
					throw new IllegalArgumentException(msg);
				}
				
				fileStore = Files.getFileStore( rootDirectory.toPath() );
			}
			catch(IOException ex) {
				throw new RuntimeException("Erro na validação do diretório do Repositório de Arquivos.", ex);
			}
		}
		else {
			fileStore = null;
		}
		
		this.rootDirectory = rootDirectory;
	}
	
	private String convertPathToNative(String path) {
		
		// Path separators in patterns are '/'. 
		// We convert it to native separator.
		if ('/' != File.separatorChar) {
			return path.replace('/', File.separatorChar);
		}
		return path;
	}
	
	/**
	 * A null pattern stands for the root itself. A null pattern with no root throws, since there
	 * is nothing to resolve.
	 */
	private File getPathPatternFile(String pathPattern) {

		if (pathPattern != null) {
			if (rootDirectory != null) {
				String nativePath = convertPathToNative(pathPattern);
				// Checked on the native form before resolving; without a root no containment check
				// is made.
				checkPathInsideRoot(nativePath);
				return new File(rootDirectory, nativePath);
			}
			return new File(convertPathToNative(pathPattern));
		}
		
		if (rootDirectory != null) {
			return rootDirectory;
		}
		
		throw new RuntimeException("The pathPattern cannot be null because the repository does not have a root directory.");
	}
	
	/**
	 * Counts depth over the segments, skipping empty and "." ones so leading or doubled separators
	 * do not matter. For "a/../../b": "a" gives 1, ".." gives 0, the second ".." gives -1 and
	 * throws. "a/../b" passes. Only the text of the path is examined.
	 */
	private void checkPathInsideRoot(String nativePath) {
		int depth = 0;
		for (String segment : nativePath.split(Pattern.quote(File.separator))) {
			if (segment.isEmpty() || ".".equals(segment)) {
				continue;
			}
			if ("..".equals(segment)) {
				if (--depth < 0) {
					throw new IllegalArgumentException("The path '" + nativePath + "' is outside the repository.");
				}
			}
			else {
				depth++;
			}
		}
	}
	
	/** 
	 * Gets the java.nio.file.Path of the file.
	 * @param filePath The file to get the path from its relative filePath.
	 * @return Returns the java.nio.file.Path of the file.
	 */
	@Override
	public Path getPath(String filePath) {
		// Goes through getFile, so the same root check and null-means-root rule apply.
		return getFile(filePath).toPath();
	}
	
	/**
	 * Verifies if the path pattern is valid and exists. 
	 *
	 * @throws RuntimeException Caminho inválido ou inexistente.
	 */
	@Override
	public void verifyPathPattern(String pathPattern) throws RuntimeException {
		
		File pathPatternFile = getPathPatternFile(pathPattern);		
		File directory = null;
		
		if (pathPatternFile.isDirectory()) {
			directory = pathPatternFile;
		}
		else {
			directory = pathPatternFile.getParentFile();
		}
		
		// getParentFile is null for a single-segment relative path when there is no root
		// directory.
		if (directory == null) {
			throw new RuntimeException("O caminho '" + pathPattern + "' está incompleto ou inválido.");
		}
		if (!directory.exists()) {
			throw new RuntimeException("O caminho '" + pathPattern + "' não existe.");
		}
	}
	
	@Override
	public List<File> listFiles(String pathPattern) throws NoSuchFileException {
		return listFiles(pathPattern, FileScope.ALL);
	}
	
	/**
	 * Lists the files matching the pathPattern no repositry.
	 * For example:
	 * - The pathPattern "/folder1/folder1.1/file1.wml" returns the specific file /folder1/folder1.1/file1.wml.
	 * - The pathPattern "/folder1/folder1.1" returns all files under /folder1/folder1.1 directory.
	 * - The pathPattern "/folder1/folder1.1/*.sql" returns all files under /folder1/folder1.1 directory matching the pattern *.sql. 
	 * 
	 * @param pathPattern The path pattern of file, it can contains wildcards
	 * @return Returns the files found maching the pathPattern.
	 */
	@Override
	public List<File> listFiles(String pathPattern, FileScope fileScope) throws NoSuchFileException {
		
		pathPattern = PathPatternUtil.parse(pathPattern);
		
		File pathPatternFile = getPathPatternFile(pathPattern);
		String fileNamePattern = null;
		File directory = null;
		
		if (pathPatternFile.isDirectory()) {
			directory = pathPatternFile;
			fileNamePattern = "*";
		}
		else {
			directory = pathPatternFile.getParentFile();
			fileNamePattern = pathPatternFile.getName();
		}

		logger.log(Level.FINE, "Listing files from directory: ''{0}''", directory);
		// A missing directory throws, but an existing one with no matches yields an empty list.
		if (!directory.exists()) {
			throw new NoSuchFileException(directory.getAbsolutePath());
		}
		
		WildcardFileFilter fileFilter = new WildcardFileFilter(fileNamePattern);
		List<File> files = new ArrayList<>();
		List<File> directories = new ArrayList<>();
		// The cast selects the FileFilter overload, because WildcardFileFilter implements both
		// FileFilter and FilenameFilter. Only one level is listed.
		File[] filesArray = directory.listFiles((FileFilter) fileFilter);
		
		// The returned array is null when the directory cannot be listed.
		if (filesArray != null) {
			for(File file : filesArray) {
				if (file.isDirectory()) {
					directories.add(file);
				}
				else {
					files.add(file);
				}
			}
		}
		
		// Directories come first, then files, each in the order File.listFiles gave them. A scope
		// other than ALL, DIRECTORIES or FILES, null included, yields an empty list.
		List<File> resultFiles = new ArrayList<>(files.size() + directories.size());
		
		if (fileScope == FileScope.ALL  || 
			fileScope == FileScope.DIRECTORIES
		) {
			resultFiles.addAll(directories);
		}
		
		if (fileScope == FileScope.ALL  || 
			fileScope == FileScope.FILES
		) {
			resultFiles.addAll(files);
		}
		
		return resultFiles;
	}
	
	@Override
	public List<FileInfo> listFileInfos(String pathPattern) throws NoSuchFileException {
		return listFileInfos(pathPattern, FileScope.ALL, Integer.MAX_VALUE);
	}

	@Override
	public List<FileInfo> listFileInfos(String pathPattern, FileScope fileScope) throws NoSuchFileException {
		return listFileInfos(pathPattern, fileScope, Integer.MAX_VALUE);
	}

	/**
	 * The limit is tested after each add, so a maxFileCount of 2 with five matches returns the
	 * first two. With a limit of zero or below, one entry is still returned whenever anything
	 * matches.
	 */
	@Override
	public List<FileInfo> listFileInfos(String pathPattern, FileScope fileScope, int maxFileCount) throws NoSuchFileException {
		
		List<File> files = listFiles(pathPattern, fileScope);
		List<FileInfo> fileInfos = new ArrayList<>();
		
		for(File file : files) {
			
			if (file.isDirectory()) {
				
				boolean isLeaf = true;
				
				// Only subdirectories count, so a directory holding files but no subfolders is a
				// leaf.
				DirectoryStream.Filter<Path> directoryFilter = new DirectoryStream.Filter<Path>() {
					
                    @Override
                    public boolean accept(Path file) throws IOException {
                    	return file.toFile().isDirectory();
                    }
                };
				
                try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(file.toPath(), directoryFilter)) {
                	isLeaf = !directoryStream.iterator().hasNext();
                }
                catch(IOException ex) {
                	// An I/O error on any directory aborts the whole listing.
                	throw new RuntimeException("Error iterating directory stream.", ex);
                }
                
                // Only the bare name is kept, not the path, and decomposed forms are composed.
                String fileName = normalizeFileNameToNFC(file.getName());
				fileInfos.add( FileInfo.newDirectory(fileName, isLeaf) );
			}
			else {
				String fileName = normalizeFileNameToNFC(file.getName());
				fileInfos.add( FileInfo.newFile(fileName, file.length()) );
			}
			
			if (fileInfos.size() >= maxFileCount)
				break;
		}
		
		return fileInfos;
	}
	
	/**
	 * Gets the file from path.
	 */
	@Override
	public File getFile(String path) {
		// Same as getPathPatternFile: a null path returns the root directory.
		return getPathPatternFile(path);
	}
	
	/**
	 * Compares the raw getPath strings without canonicalizing, so the file must be built the same
	 * way as the root, as getFile and listFiles do. The leading separator is kept: root "/repo"
	 * and file "/repo/a/b.txt" give "/a/b.txt".
	 */
	@Override
	public String getRelativeFilePath(File file) {

		if (rootDirectory != null) {
			String path = file.getPath();
			String rootPath = rootDirectory.getPath();
			
			if (path.startsWith( rootDirectory.getPath() )) {
				return path.substring(rootPath.length());
			}
			throw new RuntimeException("The file is not in the repository.");
		}
		else {
			return file.getPath();
		}
	}	
	
	private String normalizeFileNameToNFC(String fileName) {

		Normalizer.Form form = Normalizer.Form.NFC;
		
		// The check returns the same string when it is already in NFC, avoiding a new copy.
		if (!Normalizer.isNormalized(fileName, form)) {
			return Normalizer.normalize(fileName, form);
		}
		return fileName;
	}
	
	@Override
	public void deleteFile(String filePath) throws NoSuchFileException, IOException {
		Path path = getPath(filePath);
		// Works for files and whole directories. A missing path fails with NoSuchFileException,
		// because SimpleFileVisitor rethrows visit failures.
		Files.walkFileTree(path, new DeleteDirectoryVisitor());
	}
	
	@Override
	public boolean fileExists(String filePath) {
		File file = getFile(filePath);
		return file.exists();
	}
	
	@Override
	public void renameFile(String filePath, String newName) throws NoSuchFileException, IOException {
		Path path = getPath(filePath);
		// newName is resolved beside the source and may contain separators. The normalized
		// absolute target must still start with the root, so a name like "../x" that leaves it is
		// rejected.
		Path target = path.resolveSibling(newName);
		if (rootDirectory != null &&
			!target.toAbsolutePath().normalize().startsWith(rootDirectory.toPath().toAbsolutePath().normalize())) {
			throw new IllegalArgumentException("The name '" + newName + "' is outside the repository.");
		}
		// Without replace options, an existing target raises FileAlreadyExistsException.
		Files.move(path, target);
	}
	
	@Override
	public void moveFile(String sourcePath, String targetPath) throws NoSuchFileException, IOException {
		Path source = getPath(sourcePath);
		Path target = getPath(targetPath);
		// Both paths pass the root check; an existing target raises FileAlreadyExistsException.
		Files.move(source, target);
	}
	
	@Override
	public void createDirectory(String directoryPath) throws FileAlreadyExistsException, IOException {
		Path path =  getPath(directoryPath);
		// The parent must already exist, and an existing entry raises FileAlreadyExistsException.
		Files.createDirectory(path);
	}


	@Override
	public RepositoryInfo getRepositoryInfo() throws IOException {
		
		// All three figures are bytes for the store holding the root.
		if (fileStore != null) {
			return new RepositoryInfo(
				fileStore.getTotalSpace(), 
				fileStore.getUnallocatedSpace(), 
				fileStore.getUsableSpace());
		}
		else {
			return null;
		}
	}
}
