package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ExceptionSSV;
import melmevan.util.DumpFncParam;

import java.util.List;


/**
 * Contract for running SSV functions. getLastError gives the code of the last SSV_Call, and
 * getExceptionMelmevan gives the warning it left, if any.
 */
public interface SSVCaller{
	public abstract long	init();

	public abstract		void	term();

	public abstract int	SSV_Call(String[] fncParams, List<DumpFncParam> dumpFncParam,
				 boolean dumpEntreeSortieSeules) throws ExceptionMelmevan;


	public abstract int	SSV_Call(String[] fncParams) throws ExceptionSSV;	

	public abstract		int	getLastError();

	public abstract ExceptionMelmevan getExceptionMelmevan();
}
