/*
 * Holds a Model and its ModelState for one model directory and reads or writes them there as
 * model.xml and modelstate.xml. loadInstance reads existing files, first migrating a legacy
 * metadata.xml that holds both parts into the two new files. newDefaultInstance wraps an in-memory
 * model that has no files yet. The isNew flag guards the update methods, so a fresh instance must
 * be written with createModelFile or createModelStateFile first. Three XmlManagers share one pair
 * of providers, and only the legacy file is read through the combined one.
 */
package com.jalvelio.platform.engine.model;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.File;
import java.io.IOException;

public final class MetaData extends AbstractIdentifiable implements Identifiable {
	private File modelDir;
	private File modelFile;
	private File modelStateFile;
	
	private Model model;
	private ModelState modelState;
	
	private boolean isNew;
	
	private XmlManager xmlManager;
	private XmlManager modelXmlManager;
	private XmlManager modelStateXmlManager;
		
	public static MetaData loadInstance(File modelDir) throws XmlException, IOException, IncompatibleXmlSchemaVersionException {
		return new MetaData(modelDir);
    }

	public static MetaData newDefaultInstance(Model model, File modelDir) {
		return new MetaData(model, modelDir);
    }
	
	/**
	 * True when either model.xml or the legacy metadata.xml exists in the directory.
	 */
	public static boolean checkModelFile(File modelDir) {
		File modelFile = new File(modelDir, "model.xml");
		if(modelFile.exists()) {
			return true;
		}
		
		modelFile = new File(modelDir, "metadata.xml");
		if(modelFile.exists()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Prefers model.xml. If it is absent, the path of metadata.xml is returned even when that file
	 * does not exist either, so the result is never null.
	 */
	public static String getModelFilePath(File modelDir) {
		File modelFile = new File(modelDir, "model.xml");
		if(!modelFile.exists()) {
			modelFile = new File(modelDir, "metadata.xml");
		}

		return modelFile.getAbsolutePath();
	}
	
	private MetaData(File modelDir) throws XmlException, IOException, IncompatibleXmlSchemaVersionException {
		this.modelDir = modelDir;

		this.modelFile = new File(modelDir, "model.xml");
		this.modelStateFile = new File(modelDir, "modelstate.xml");
		this.model = null;
		this.modelState = null;
		this.isNew = true;
		
		ModelXmlProvider modelXmlProvider = new ModelXmlProvider();
		ModelStateXmlProvider modelStateXmlProvider = new ModelStateXmlProvider();
		
		this.modelXmlManager = new XmlManager(modelXmlProvider);
		this.modelStateXmlManager = new XmlManager(modelStateXmlProvider);
		this.xmlManager = new XmlManager(new MetaDataXmlProvider(modelXmlProvider, modelStateXmlProvider));
		
		// The legacy file is used only when model.xml is missing, so a directory holding both
		// loads model.xml.
		if(isOldModel()) {
			loadOldModel();
		} else {
			load();
		}
	}
	
	/**
	 * The model file and state file fields stay null until createModelFile or createModelStateFile
	 * sets them from modelDir.
	 */
	private MetaData(Model model, File modelDir) {
		this.modelDir = modelDir;
		this.model = model;
		this.modelState = new ModelState(this.model);
		this.isNew = true;
		
		ModelXmlProvider modelXmlProvider = new ModelXmlProvider();
		ModelStateXmlProvider modelStateXmlProvider = new ModelStateXmlProvider();
		
		this.modelXmlManager = new XmlManager(modelXmlProvider);
		this.modelStateXmlManager = new XmlManager(modelStateXmlProvider);
		this.xmlManager = new XmlManager(new MetaDataXmlProvider(modelXmlProvider, modelStateXmlProvider));
		
		this.modelFile = null;
	}
	
	@Override
	public String getId() {
		return model.getId();
	}
	
	public File getModelFile() {
		return modelFile;
	}
	
	public Model getModel() {
		return model;
	}
	
	public ModelState getModelState() {
		return modelState;
	}
	
	/**
	 * Takes a directory, not a file: modelFile becomes model.xml inside it, and modelDir is left
	 * unchanged.
	 */
	public void setModelFile(File modelDir) {
		modelFile = new File(modelDir, "model.xml");
	}
	
	/**
	 * Rebinds an existing state to the new model so the two stay paired.
	 */
	public void setModel(Model model) {
		this.model = model;
		if(this.modelState != null) {
			this.modelState.updateModel(model);
		}
	}
	
	public void setModelState(ModelState modelState) {
		this.modelState = modelState;
	}
	
	public File getModelStateFile() {
		return modelStateFile;
	}
	
	public File getModelDir() {
		return modelDir;
	}
	
	public void setModelDir(File modelDir) {
		this.modelDir = modelDir;
		
		this.modelFile = new File(modelDir, "model.xml");
		this.modelStateFile = new File(modelDir, "modelstate.xml");
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	/**
	 * Replaces the model and state with fresh objects filled from the files. A missing
	 * modelstate.xml is first written from the empty state bound to the just-loaded model, then
	 * read back.
	 */
	public void load() throws XmlException, IOException, IncompatibleXmlSchemaVersionException {
		model = new Model();
		modelState = new ModelState(model);
		modelXmlManager.fromXml(model, modelFile);
		
		if(!modelStateFile.exists()) {
			createModelStateFile();
		}
		modelStateXmlManager.fromXml(modelState, modelStateFile);

		this.isNew = false;
	}
	
	/**
	 * Always targets model.xml in the current modelDir, which also sets modelFile for instances
	 * built by newDefaultInstance.
	 */
	public synchronized void createModelFile() throws XmlException, IOException {
		modelFile = new File(modelDir, "model.xml");
		modelXmlManager.toXmlFile(model, modelFile);
		this.isNew = false;
	}
	
	/**
	 * Needs an earlier load or create; before that, a default instance may still have a null
	 * modelFile.
	 */
	public synchronized void updateModelFile() throws XmlException, IOException {
		if(isNew()) {
			throw new IllegalStateException("O metadado é novo e ainda não possui um nome de arquivo definido. Utilize createModelFile() para fazer a primeira gravação.");
		}
		modelXmlManager.toXmlFile(model, modelFile);
		this.isNew = false;
	}
	
	public synchronized void createModelStateFile() throws XmlException, IOException {
		modelStateFile = new File(modelDir, "modelstate.xml");
		modelStateXmlManager.toXmlFile(modelState, modelStateFile);
		this.isNew = false;
	}
	
	public synchronized void updateModelStateFile() throws XmlException, IOException {
		if(isNew()) {
			throw new IllegalStateException("O metadado é novo e ainda não possui um nome de arquivo definido. Utilize createModelStateFile() para fazer a primeira gravação.");		
		}
		modelStateXmlManager.toXmlFile(modelState, modelStateFile);
		this.isNew = false;
	}
	
	private boolean isOldModel() {
		File modelFile = new File(modelDir, "model.xml");
		if(modelFile.exists()) {
			return false;
		}
		
		modelFile = new File(modelDir, "metadata.xml");
		if(modelFile.exists()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The combined provider fills this object through setModel and setModelState. The two new
	 * files are then written, and the legacy file is renamed to old-metadata.xml so that the next
	 * load takes the model.xml path.
	 */
	private void loadOldModel() throws XmlException, IOException, IncompatibleXmlSchemaVersionException {
		File oldModelFile = new File(modelDir, "metadata.xml");
		xmlManager.fromXml(this, oldModelFile);
		createModelFile();
		createModelStateFile();
		oldModelFile.renameTo(new File(modelDir, "old-metadata.xml"));
		this.isNew = false;
	}
}
