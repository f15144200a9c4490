package melmevan.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import melmevan.exception.SessionException.SessionExceptionEnum;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.util.ByteArray;

public class ExceptionMelmevanTest {

	@Test
	public void codeIsCategoryAndNumber() {
		LogInfo li = new SessionException(SessionExceptionEnum.CPS_PERIMEE).createLogInfo();
		assertEquals(80, li.getCodeHigh());
		assertEquals(19, li.getCodeLow());
		// the place where it was raised is the emplacement
		assertTrue(li.writeMessage(), li.writeMessage().matches("\\d{14}\\|ERROR\\|INTERNE\\|500013\\|Carte PS perimée\\|melmevan\\.exception\\.ExceptionMelmevanTest\\.codeIsCategoryAndNumber\\(.*"));
		// a subclass keeps its own category, not its parent's
		assertNotEquals(ExceptionMelmevan.extractHighCode(FileException.class), ExceptionMelmevan.extractHighCode(ReadException.class));
	}

	@Test
	public void segmentCategorySurvivesRemoteLog() {
		// AssertionLecteurFactory.checkErrorVersion reads the category back from the reply segment
		ByteArray seg = new SegmentException("segment inconnu", null, 3).createLogInfo().writeRemoteLog();
		LogInfo li = LogInfo.remoteLog(seg);
		assertEquals(LogInfo.Nature.REMOTE_ERROR, li.getNature());
		assertEquals(ExceptionMelmevan.extractHighCode(SegmentException.class), li.getCodeHigh());
		assertEquals(3, li.getCodeLow());
	}

	@Test
	public void cardLibraryCodesStayBare() {
		// TestLecteur compares the LogInfo code with the SSV codes 4, 0x400, 0x800c
		LogInfo li = new SSVGalssException("LIREDATE", 0x400).createLogInfo();
		assertEquals(0x400, li.getCode());
		assertEquals(LogInfo.TypeError.SSV, li.getTypeError());
		assertEquals(0xF001, new SSVLibException("LECTVITALE", "SSV_LireCartePS", 0xF001).getCode());
		// the ignored card PS error is sent as a warning
		ByteArray seg = new SSVLectVitaleCartePSException("Carte PS Absente", 0xF001, null).createLogInfo().writeRemoteLog();
		assertTrue(seg.startWith(ByteArray.WARNING));
		assertEquals(LogInfo.Nature.REMOTE_WARNING, LogInfo.remoteLog(seg).getNature());
	}
}
