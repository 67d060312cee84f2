<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="证书登录">
<p>请用证书签名以下挑战码（NetONEX 插件或其它工具），填入 Base64 签名和证书：</p>
<p><b>${challengeCode!}</b></p>
<form method="post" action="/mgr/check">
<p>签名<br><textarea name="signature" rows="3" cols="80"></textarea></p>
<p>证书<br><textarea name="certValue" rows="8" cols="80"></textarea></p>
<button>登录</button></form>
</@l.page>
