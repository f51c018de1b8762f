package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Função que retorna o número de horas decorridos entre uma data e hora até a o dia/hora atual.
 * 
 *
 */
@ClassId("ElapsedHoursFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png",
	tags = "singleInput"
)
public class ElapsedHoursFunction extends ElapsedIntervalFunction {
	
}
