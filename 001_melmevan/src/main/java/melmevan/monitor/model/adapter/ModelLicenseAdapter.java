/*
 * Adapts a LicenseData to bindable properties. IDLabo and cleLicense live in the adapter's own
 * fields, while the other properties read and write through the shared LicenseData: dates go
 * through a DateConverter and the volume is converted between int and text. Each setter fires a
 * property change with the old and new values.
 */
package melmevan.monitor.model.adapter;

import melmevan.license.LicenseData;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.model.ModelObject;

import java.util.Date;

/**
 * Une licence vue comme modèle du dialogue LicenseView : les propriétés IDLabo et CleLicense, les
 * autres lues et écrites dans le LicenseData (dates en Date, volume en texte).
 */
public class ModelLicenseAdapter extends ModelObject {
	private final DataConverters.DateConverter dc = new DataConverters.DateConverter();
	private final LicenseData data;
	private String idLabo;
	private String cleLicense;

	public ModelLicenseAdapter(String idLabo, LicenseData data, String cleLicense) {
		this.idLabo = idLabo;
		this.data = data;
		this.cleLicense = cleLicense;
	}

	public LicenseData getLicenseData() {
		return data;
	}

	public String getIDLabo() {
		return idLabo;
	}

	public void setIDLabo(String idLabo) {
		// The old value is read from this.idLabo before the assignment inside the call runs, so
		// old and new both fit in one line.
		firePropertyChange("IDLabo", this.idLabo, this.idLabo = idLabo);
	}

	public String getNumIDFactPS() {
		return data.getNumFact();
	}

	public void setNumIDFactPS(String num) {
		String old = data.getNumFact();
		data.setNumFact(num);
		firePropertyChange("numIDFactPS", old, num);
	}

	public Date getDateDebutValidite() {
		return dc.convertFromString(data.getDateDebut());
	}

	public void setDateDebutValidite(Date d) {
		// The old date is read before the write, because afterwards the getter would already
		// return the new value.
		Date old = getDateDebutValidite();
		data.setDateDebut(dc.convertToString(d));
		firePropertyChange("dateDebutValidite", old, d);
	}

	public Date getDateFinValidite() {
		return dc.convertFromString(data.getDateFin());
	}

	public void setDateFinValidite(Date d) {
		Date old = getDateFinValidite();
		data.setDateFin(dc.convertToString(d));
		firePropertyChange("dateFinValidite", old, d);
	}

	public String getVolumeFSEAutorise() {
		return String.valueOf(data.getVolume());
	}

	/**
	 * Un texte qui n'est pas un entier laisse le volume inchangé.
	 */
	public void setVolumeFSEAutorise(String volume) {
		String old = getVolumeFSEAutorise();
		// A null or non-integer text makes the method return before firing, so listeners see no
		// change. The event carries the text as given, not the trimmed number.
		try {
			data.setVolume(Integer.parseInt(volume.trim()));
		} catch (RuntimeException e) {
			return;
		}
		firePropertyChange("volumeFSEAutorise", old, volume);
	}

	public String getCleLicense() {
		return cleLicense;
	}

	public void setCleLicense(String cleLicense) {
		firePropertyChange("cleLicense", this.cleLicense, this.cleLicense = cleLicense);
	}
}
