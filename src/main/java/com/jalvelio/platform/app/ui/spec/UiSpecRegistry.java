/*
 * Keeps the application's UiSpecs in one static list keyed by id, with one shared default UiSpec
 * for any Spec whose id has no entry. UiSpecs arrive through register, either directly or from an
 * XML stream, where the provider calls register for each UiSpec element.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.InputStream;

/**
 * A registry of all UiSpecs of the application.
 */
public class UiSpecRegistry {

	private static final ListMap<UiSpec> allUiSpecs;
	private static final UiSpec defaultUiSpec;


	static {
		allUiSpecs = new ArrayListMap<UiSpec>();
		defaultUiSpec = new UiSpec();
	}

	private UiSpecRegistry() {
	}

	public static UiSpec get(Spec spec) {
		UiSpec uiSpec = allUiSpecs.getById(spec.getId());
		if (uiSpec != null)
			return uiSpec;

		return defaultUiSpec;
	}

	public static void register(UiSpec uiSpec) throws AppException {
		// Ids stay unique; during an XML load this exception stops parsing, and UiSpecs registered
		// before the duplicate stay registered.
		if (allUiSpecs.containsId(uiSpec.getId()))
			throw new AppException("An UiSpec with the same id already exists: '"
					+ uiSpec.getId() + "'");

		allUiSpecs.add(uiSpec);
	}

	public static void registerFile(InputStream uiSpecsStream) throws AppException {
		try {
			XmlManager xmlManager = new XmlManager(new UiSpecRegistryXmlProvider());
			xmlManager.fromXml(new UiSpecRegistryXmlProvider.UiSpecRegistryTag(), uiSpecsStream);

		} catch (Exception ex) {
			throw new AppException(
					"Erro ao registrar especificações de classes de interface gráfica: "
							+ ex.getMessage(), ex);
		}
	}

	/* package */ static ListMap<UiSpec> getAll() {
		// Read-only view that the XML provider walks when writing the registry out.
		return ListMaps.unmodifiableListMap(allUiSpecs);
	}

}
