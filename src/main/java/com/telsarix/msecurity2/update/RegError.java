package com.telsarix.msecurity2.update;

public class RegError {
	public static final int V3M_REG_OK 					=	0;	// PRODUCT_AUTH_RESULT_OK 정식 등록 성공
	public static final int V3M_REG_SHAREWARE_OK 		=	1;	//	정식 아닌 체험판등록 성공
	
	public static final int V3M_REG_SHAREWARE_ERR 		= -(254);	//	정식 아닌 체험판등록 에러
	public static final int V3M_REG_ERR 				= -(255);	//	internal error
	
	public static final int V3M_REG_ALREADY_LICENSE 	= -(20);	//	등록된 제품 있음
	public static final int V3M_REG_LICENSE_ERR 		= -(30);	//	정식 등록 실패 사용기간 없음
	public static final int V3M_REG_SHAREWARE_EXPIRED 	= -(31);	//	체험판 사용기간 만료
	public static final int V3M_REG_EXPIRED				= -(50);	//	사용기간 만료
	public static final int V3M_REG_OVER_COUNT			= -(60);	//	유효 iD 개수 초과

}
