<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><!DOCTYPE html>
<%-- Page of the example module: a client loads its layouts and rows with the common actions. --%>
<html>
<head><title>Action history</title></head>
<body data-module-path="modules/actionhistory" data-query-layout="actionhistory-query.xml"
      data-info-layout="actionhistory-info.xml" data-report-layout="actionhistory-report.xml">
<h1>Action history</h1>
</body>
</html>
