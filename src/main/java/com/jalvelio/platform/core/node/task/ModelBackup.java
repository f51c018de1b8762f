/*
 * Task that backs up a model. It is configured by how many backups to keep, whether storage is
 * included, and an optional lowercase classifier. Each setting is a Property bound to a private
 * field, and the public setters route through those properties so the checks in doSetValue apply.
 * The history count has a minimum of one. The legacy "directory" property is dropped when older
 * definitions are upgraded, and every other legacy key goes to the inherited handling.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa a tarefa de backup de um modelo.
 *
 */
@ClassId("ModelBackup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ModelBackup_16x16.png")
public final class ModelBackup extends AbstractDocumentedTask implements Task {

	/**
	 * Identificador da propriedade historyCount.
	 */
	public static final String PROP_HISTORY_COUNT = "historyCount";

	/**
	 * Identificador da propriedade storageBackupEnabled.
	 */
	public static final String PROP_STORAGE_BACKUP_ENABLED = "storageBackupEnabled";

	/**
	 * Identificador da propriedade classifier.
	 */
	public static final String PROP_CLASSIFIER = "classifier";

	/**
	 * Número de backups (histórico) para manter.
	 */
	private int historyCount;

	/**
	 * Indica se o storage será backupeado.
	 */
	private boolean storageBackupEnabled;

	/**
	 * Classificador do backup.
	 */
	private String classifier;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Defaults to 1, the same value as the minimum enforced in doSetValue.
		prop = new Property(PROP_HISTORY_COUNT, PropertyType.NUMBER, 1) {

			@Override
			protected Object doGetValue() {
				return historyCount;
			}

			@Override
			protected void doSetValue(Object newValue) {
				int intValue = (Integer) newValue;
				// The check runs before the assignment, so historyCount is written only after the
				// value has been checked against the minimum of 1. Values such as 0 or -3 fail the
				// check.
				PropertyValueUtil.validateIntMinValue(this, intValue, 1);
				historyCount = intValue;
			}

		};
		prop.setName(CoreBundle.getString("ModelBackup.PROP_HISTORY_COUNT"));
		this.getProperties().add(prop);

		// Defaults to true, so storage is included unless it is switched off.
		prop = new Property(PROP_STORAGE_BACKUP_ENABLED,
				PropertyType.FLAG,
				Boolean.TRUE) {

			@Override
			protected Object doGetValue() {
				return storageBackupEnabled;
			}

			@Override
			protected void doSetValue(Object newValue) {
				storageBackupEnabled = (Boolean) newValue;
			}

		};
		prop.setName(CoreBundle.getString("ModelBackup.PROP_STORAGE_BACKUP_ENABLED"));
		this.getProperties().add(prop);

		// Optional, with an empty default. Its text type is the lowercase variant.
		prop = new Property(PROP_CLASSIFIER, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

			@Override
			protected Object doGetValue() {
				return classifier;
			}

			@Override
			protected void doSetValue(Object newValue) {
				classifier = (String) newValue;
			}

		};
		prop.setName(CoreBundle.getString("ModelBackup.PROP_CLASSIFIER"));
		prop.setRequired(false);
		this.getProperties().add(prop);

	}

	public int getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(int historyCount) {
		this.getProperties().getById(PROP_HISTORY_COUNT).setValue(historyCount);
	}

	public boolean isStorageBackupEnabled() {
		return storageBackupEnabled;
	}

	public void setStorageBackupEnabled(boolean storageBackupEnabled) {
		this.getProperties().getById(PROP_STORAGE_BACKUP_ENABLED)
				.setValue(storageBackupEnabled);
	}

	public String getClassifier() {
		return classifier;
	}

	public void setClassifier(String classifier) {
		this.getProperties().getById(PROP_CLASSIFIER).setValue(classifier);
	}

	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// A propriedade diretório é ignorada.
		if (!"directory".equals(propertyId)) {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}
}
