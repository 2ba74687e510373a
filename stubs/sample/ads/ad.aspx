<html>
<body style="margin:0;background:#FFC107">
<a href="x;view;http://webservice.ads.example/app;4">تبلیغ نمونه</a>
</body>
</html>
