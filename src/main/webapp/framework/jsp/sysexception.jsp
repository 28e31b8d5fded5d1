<%@ page contentType="application/json;charset=UTF-8" pageEncoding="UTF-8"
    import="com.zaldefen.scdp.framework.core.exception.SysException,com.zaldefen.scdp.framework.util.JsonUtil"
%><% SysException e = (SysException) request.getAttribute("actionMessages");
%>{"success":false,"type":"appexception","errorCode":<%= JsonUtil.serialize(e.getStackMsg()) %>,"message":<%= JsonUtil.serialize(e.getExceptionMsg()) %>}
