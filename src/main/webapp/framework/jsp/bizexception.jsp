<%@ page contentType="application/json;charset=UTF-8" pageEncoding="UTF-8"
    import="com.zaldefen.scdp.framework.core.exception.BizException,com.zaldefen.scdp.framework.util.JsonUtil"
%><% BizException e = (BizException) request.getAttribute("actionMessages");
%>{"success":false,"type":"businessexception","exceptionKey":<%= JsonUtil.serialize(e.getExceptionKey()) %>,"message":<%= JsonUtil.serialize(e.getExceptionMsg()) %>}
